package ru.alrobex.dungeons.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.alrobex.dungeons.hook.WorldEditHook;
import ru.alrobex.dungeons.model.Dungeon;
import ru.alrobex.dungeons.model.DungeonState;

/**
 * The {@code ResetManager} is the "garbage collector" of your dungeon system.
 * Its primary responsibility is to ensure that every dungeon instance is left in a clean state
 * after it finishes.
 * <p>
 * <b>Key Responsibilities:</b>
 * <ul>
 *     <li><b>Teleportation:</b> Moves online participants to the safe location.</li>
 *     <li><b>Mob Cleanup:</b> Removes all tracked mobs that are still alive.</li>
 *     <li><b>World Restoration:</b> Reverts block changes using saved schematics.</li>
 *     <li><b>State Management:</b> Puts the dungeon into {@link DungeonState#COOLDOWN} or {@link DungeonState#IDLE}.</li>
 * </ul>
 * <p>
 * <b>Usage Example:</b>
 * <pre>{@code
 * resetManager.resetDungeon(myDungeon, true);
 * }</pre>
 */
public class ResetManager {

    private final JavaPlugin plugin;
    private final WorldEditHook worldEditHook;

    /**
     * A back-reference to the main manager.
     * Used to revoke bypasses and unregister mobs during cleanup.
     */
    private DungeonManager dungeonManager;

    /**
     * Creates a new ResetManager.
     *
     * @param plugin        The main plugin instance.
     * @param worldEditHook The hook for handling schematic pasting/restoration.
     */
    public ResetManager(JavaPlugin plugin, WorldEditHook worldEditHook) {
        this.plugin = plugin;
        this.worldEditHook = worldEditHook;
    }

    /**
     * Use this to set the DungeonManager after your initialization is complete.
     *
     * @param dungeonManager The main dungeon manager instance.
     */
    public void setDungeonManager(DungeonManager dungeonManager) {
        this.dungeonManager = dungeonManager;
    }

    /**
     * Wipes the dungeon state and entities, then restores the world schematic
     * so the dungeon can start fresh.
     *
     * @param dungeon The dungeon to prepare.
     * @return {@code true} if the dungeon was ready and the schematic was pasted successfully.
     */
    public boolean prepareDungeonForStart(Dungeon dungeon) {
        if (dungeon == null) return false;

        // 1. Stop everything. No ghost tasks allowed.
        dungeon.cancelTasks();

        // 2. Revoke dungeon bypasses.
        if (dungeonManager != null) {
            dungeonManager.revokeDungeonBypasses(dungeon);
        }

        // 3. Clean up mobs.
        removeTrackedMobs(dungeon);

        // 4. Clear the memory/state.
        dungeon.clearRuntime();

        // 5. Ensure WorldEdit is ready.
        if (!worldEditHook.isAvailable()) {
            // Returns before the paste, so the runtime has already been wiped and tasks cancelled
            // even though the start is refused.
            plugin.getLogger().warning("Cannot restore schematic before start for " + dungeon.getDefinition().id() + ": WorldEdit/FAWE is unavailable.");
            return false;
        }

        // 6. Restore the world.
        return worldEditHook.restoreSchematic(dungeon.getDefinition());
    }

    /**
     * <b>Hard Reset:</b> Performs a full reset of the dungeon, restoring everything to "Factory Settings".
     * <p>
     * Use this when the dungeon finishes (Success or Fail).
     *
     * @param dungeon       The dungeon to reset.
     * @param setCooldown   If {@code true}, puts the dungeon on cooldown after the reset.
     *                      If {@code false}, it goes straight to {@link DungeonState#IDLE}.
     */
    public void resetDungeon(Dungeon dungeon, boolean setCooldown) {
        // A null dungeon is ignored without changing any state.
        if (dungeon == null) return;

        // Mark as dirty!
        dungeon.setState(DungeonState.RESETTING);
        // Tasks are cancelled before teleporting so that a pending wave or time-limit task cannot
        // fire against a dungeon that is being torn down.
        dungeon.cancelTasks();

        if (dungeonManager != null) {
            dungeonManager.revokeDungeonBypasses(dungeon);
        }

        // Step 1: Teleport everyone out.
        List<UUID> participants = new ArrayList<>(dungeon.getParticipants());
        for (UUID uuid : participants) {
            Player player = Bukkit.getPlayer(uuid);
            // Offline participants are skipped and are not moved when they return.
            if (player == null || !player.isOnline()) continue;

            // Send them to the safe location.
            player.teleport(dungeon.getDefinition().safeLocation());
            player.sendMessage(ChatColor.YELLOW + "[MSRDungeons] Dungeon finished. Teleported to safe location.");
        }

        // Step 2: Wipe mobs.
        removeTrackedMobs(dungeon);

        // Step 3: Restore the original world blocks.
        if (worldEditHook.isAvailable()) {
            // The paste result is ignored here; the reset goes on to the cooldown step even if the
            // restore fails.
            worldEditHook.restoreSchematic(dungeon.getDefinition());
        } else {
            // Without WorldEdit/FAWE, block changes from the run stay in the world, but the
            // dungeon still becomes IDLE or COOLDOWN.
            plugin.getLogger().warning("Skipping schematic restore for " + dungeon.getDefinition().id() + " because WorldEdit/FAWE is unavailable.");
        }

        // Step 4: Memory wipe.
        dungeon.clearRuntime();

        // Step 5: Cooldown logic.
        if (setCooldown && dungeon.getDefinition().cooldownSeconds() > 0) {
            // The 1000L literal makes the product long; for example, 300 seconds gives now +
            // 300000 ms.
            dungeon.setCooldownUntil(System.currentTimeMillis() + dungeon.getDefinition().cooldownSeconds() * 1000L);
            dungeon.setState(DungeonState.COOLDOWN);
        } else {
            dungeon.setState(DungeonState.IDLE);
        }
    }

    /**
     * Ensures that no dungeon mobs linger in the world after a run.
     * <p>
     * It iterates through all tracked UUIDs and removes the entities if they are still valid.
     *
     * @param dungeon The dungeon to clean.
     */
    private void removeTrackedMobs(Dungeon dungeon) {
        // The tracked set is copied so the loop reads a fixed list while unregistering proceeds.
        List<UUID> mobs = new ArrayList<>(dungeon.getTrackedMobs());
        for (UUID mobId : mobs) {
            Entity entity = Bukkit.getEntity(mobId);
            // Mobs that are already dead or unloaded are not removed, but they are still
            // unregistered below.
            if (entity != null && entity.isValid()) {
                entity.remove();
            }

            // Unregister from the global mob registry.
            if (dungeonManager != null) {
                // Unregistering happens for every tracked UUID, whether or not the entity was
                // still there.
                dungeonManager.unregisterDungeonMob(mobId);
            }
        }
    }
}
