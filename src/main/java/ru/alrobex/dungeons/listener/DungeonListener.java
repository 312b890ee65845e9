/*
 * Passes Bukkit events to DungeonManager, which makes every decision; the listener only cancels,
 * un-cancels or forwards. Block break and place share one check, told apart by a boolean. Block
 * clicks and mob deaths are filtered before the manager is asked. Damage between players and
 * damage to other entities take separate paths.
 */
package ru.alrobex.dungeons.listener;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.alrobex.dungeons.manager.DungeonManager;

/**
 * Hands the server's events to the rules in {@link DungeonManager}.
 */
public class DungeonListener implements Listener {

    private final DungeonManager dungeonManager;

    public DungeonListener(DungeonManager dungeonManager) {
        this.dungeonManager = dungeonManager;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // getTo is the destination, so the manager judges where the player is heading, not where
        // they were.
        dungeonManager.handlePlayerMove(event.getPlayer(), event.getTo());
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (!dungeonManager.canBreakOrPlaceBlock(event.getPlayer(), event.getBlock().getLocation(), false)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!dungeonManager.canBreakOrPlaceBlock(event.getPlayer(), event.getBlock().getLocation(), true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Clicks in the air have no block and are never cancelled here.
        if (event.getClickedBlock() != null
                && !dungeonManager.canInteractInDungeonRegion(event.getPlayer(), event.getClickedBlock().getLocation())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        dungeonManager.handlePlayerQuit(event.getPlayer());
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        dungeonManager.handlePlayerDeath(event.getEntity());
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Only mobs the manager tracks are reported. getKiller is null when no player made the
        // killing blow.
        if (dungeonManager.isDungeonMob(entity)) {
            dungeonManager.handleMobDeath(entity.getUniqueId(), entity.getKiller());
        }
    }

    /** Runs last, so that it decides over region protection. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player attacker)) {
            return;
        }
        // Between players this handler can only lift a cancellation made by an earlier handler,
        // never add one.
        if (event.getEntity() instanceof Player) {
            if (dungeonManager.shouldForceAllowPvp(event.getEntity().getLocation())) {
                event.setCancelled(false);
            }
        } else if (!dungeonManager.canDamageDungeonMob(attacker, event.getEntity().getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
