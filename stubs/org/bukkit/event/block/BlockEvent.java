/* Stand-in for Bukkit's BlockEvent, here with the player who acts on the block. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {

    private final Block block;
    private final Player player;

    protected BlockEvent(Block block, Player player) {
        this.block = block;
        this.player = player;
    }

    public final Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }
}
