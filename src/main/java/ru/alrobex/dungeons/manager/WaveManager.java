package ru.alrobex.dungeons.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import ru.alrobex.dungeons.hook.MythicMobsHook;
import ru.alrobex.dungeons.model.Dungeon;
import ru.alrobex.dungeons.model.Wave;
import ru.alrobex.dungeons.model.WaveMob;

/**
 * The {@code WaveManager} handles the flow of enemies during a dungeon instance.
 * <p>
 * It ensures that mobs spawn at the correct times and in the correct locations
 * defined in the dungeon configuration.
 * <p>
 * <b>How Waves Flow:</b>
 * <ol>
 *     <li><b>Scheduling:</b> Each wave is spawned after its configured delay.</li>
 *     <li><b>Spawning:</b> It reads the mob types (via MythicMobs) and positions, then spawns them all at once.</li>
 *     <li><b>Tracking:</b> It registers every spawned mob immediately.</li>
 *     <li><b>Completion:</b> When no waves remain, it tells the {@link DungeonManager} to finish the run.</li>
 * </ol>
 */
public class WaveManager {

    private final JavaPlugin plugin;
    private final MythicMobsHook mythicMobsHook;
    private DungeonManager dungeonManager;

    /**
     * Creates a new WaveManager.
     *
     * @param plugin         The main plugin instance.
     * @param mythicMobsHook The hook used to interact with MythicMobs.
     */
    public WaveManager(JavaPlugin plugin, MythicMobsHook mythicMobsHook) {
        this.plugin = plugin;
        this.mythicMobsHook = mythicMobsHook;
    }

    /**
     * Assigns the main DungeonManager to this manager.
     *
     * @param dungeonManager The main dungeon manager instance.
     */
    public void setDungeonManager(DungeonManager dungeonManager) {
        this.dungeonManager = dungeonManager;
    }

    /**
     * Schedules the next wave for a specific dungeon.
     * <p>
     * It checks if more waves are remaining. If so, it schedules a Bukkit task
     * after the configured delay. If not, it triggers the dungeon completion logic.
     *
     * @param dungeon The dungeon instance.
     */
    public void startNextWave(Dungeon dungeon) {
        // Without the back-reference the wave cannot complete the dungeon or broadcast, so nothing
        // is scheduled.
        if (dungeon == null || dungeonManager == null) return;

        List<Wave> waves = dungeon.getDefinition().waves();
        // currentWave counts waves already started, so it is also the index of the next one.
        int nextIndex = dungeon.getCurrentWave();

        // If we've reached the end of the list, the dungeon is cleared.
        if (nextIndex >= waves.size()) {
            // Completion is triggered when scheduling past the last wave, not when the last mobs
            // die; callers decide when to call this again.
            dungeonManager.completeDungeon(dungeon);
            return;
        }

        Wave nextWave = waves.get(nextIndex);
        // The counter moves forward before the task runs, so a second call schedules the following
        // wave rather than repeating this one.
        dungeon.setCurrentWave(nextIndex + 1);

        // Schedule the spawn task.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> spawnWave(dungeon, nextWave), nextWave.delaySeconds() * 20L);

        // Store the task reference so we can cancel it if the dungeon ends early.
        dungeon.setWaveTask(task);

        // Inform the players about the upcoming wave.
        dungeonManager.broadcastToParticipants(dungeon,
                ChatColor.YELLOW + "[MSRDungeons] Wave " + nextWave.number() + " starts in " + nextWave.delaySeconds() + "s.");
    }

    /**
     * Actually spawns the mobs for a given wave.
     * <p>
     * This is called when the wave timer hits zero.
     *
     * @param dungeon The dungeon the mobs belong to.
     * @param wave    The wave configuration.
     */
    private void spawnWave(Dungeon dungeon, Wave wave) {
        // The task can fire after cleanup, so the null checks keep a stale callback from failing.
        if (dungeon == null || wave == null || dungeonManager == null) return;

        int spawned = 0;

        // Iterate through the list of mob groups defined in the wave.
        for (WaveMob waveMob : wave.mobs()) {

            // Find all the physical locations where these mobs should appear.
            List<Location> availableSpawns = new ArrayList<>();
            for (String spawnId : waveMob.spawnPoints()) {
                Location spawnLocation = dungeon.getDefinition().spawnPoints().get(spawnId);
                if (spawnLocation != null) {
                    availableSpawns.add(spawnLocation);
                } else {
                    // Unknown spawn IDs are logged and skipped rather than stopping the whole
                    // wave.
                    plugin.getLogger().warning("Missing spawn point " + spawnId + " for dungeon " + dungeon.getDefinition().id());
                }
            }

            // A mob group with no valid spawn points is skipped, and none of its mobs spawn.
            if (availableSpawns.isEmpty()) continue;

            // If we have 5 mobs and 2 spawn points, they will alternate (1st at Spawn 1, 2nd at Spawn 2, 3rd at Spawn 1, etc).
            for (int i = 0; i < waveMob.amount(); i++) {
                // Round-robin: with 5 mobs and 2 points, indices 0..4 map to points 0,1,0,1,0.
                Location spawn = availableSpawns.get(i % availableSpawns.size());

                // Spawn via MythicMobs and track the unique ID.
                Optional<UUID> mobUuid = mythicMobsHook.spawnMob(waveMob.mythicMob(), spawn);
                // A failed MythicMobs spawn is skipped and not counted.
                if (mobUuid.isPresent()) {
                    UUID uuid = mobUuid.get();

                    // Register the mob right away so it can be cleaned up later.
                    dungeon.getTrackedMobs().add(uuid);
                    dungeon.getTrackedMobTypes().put(uuid, waveMob.mythicMob());
                    dungeonManager.registerDungeonMob(uuid, dungeon.getDefinition().id());

                    spawned++;
                }
            }
        }

        // If for some reason we couldn't spawn a single mob (bad config), fail the dungeon to be safe.
        if (spawned <= 0) {
            dungeonManager.failDungeon(dungeon, "Failed to spawn wave mobs.");
            return;
        }

        dungeonManager.broadcastToParticipants(dungeon,
                ChatColor.GOLD + "[MSRDungeons] Wave " + wave.number() + " started. Mobs: " + spawned);
    }
}
