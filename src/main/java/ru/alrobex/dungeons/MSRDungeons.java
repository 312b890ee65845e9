/*
 * Builds the plugin's objects on enable and releases them on disable. The hooks come first, then
 * the wave, reset and reward managers, then the DungeonManager that receives them all. The wave
 * and reset managers get the dungeon manager back through setters, because each side needs the
 * other. Only after that wiring does reload load the dungeons, and only then are the command, the
 * listener and the repeating cooldown task registered.
 */
package ru.alrobex.dungeons;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import ru.alrobex.dungeons.command.DungeonCommand;
import ru.alrobex.dungeons.config.DungeonConfigLoader;
import ru.alrobex.dungeons.hook.MythicMobsHook;
import ru.alrobex.dungeons.hook.WorldEditHook;
import ru.alrobex.dungeons.hook.WorldGuardHook;
import ru.alrobex.dungeons.listener.DungeonListener;
import ru.alrobex.dungeons.manager.DungeonManager;
import ru.alrobex.dungeons.manager.ResetManager;
import ru.alrobex.dungeons.manager.RewardManager;
import ru.alrobex.dungeons.manager.TokenManager;
import ru.alrobex.dungeons.manager.WaveManager;

/**
 * The plugin's start: builds the managers and hooks, loads the dungeons, and wires the
 * {@code /dungeon} command, the listener and the cooldown timer.
 */
public class MSRDungeons extends JavaPlugin {

    private DungeonManager dungeonManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml into the data folder only when none exists there, so an
        // edited file is kept for the loader.
        saveDefaultConfig();

        WorldGuardHook worldGuardHook = new WorldGuardHook();
        MythicMobsHook mythicMobsHook = new MythicMobsHook(this);
        WaveManager waveManager = new WaveManager(this, mythicMobsHook);
        ResetManager resetManager = new ResetManager(this, new WorldEditHook(this));
        RewardManager rewardManager = new RewardManager(this, new TokenManager(this));
        dungeonManager = new DungeonManager(this, new DungeonConfigLoader(this), waveManager, resetManager,
                rewardManager, worldGuardHook, mythicMobsHook);
        // These back-references must be set before reload or any event, since both managers were
        // built before the dungeon manager existed.
        waveManager.setDungeonManager(dungeonManager);
        resetManager.setDungeonManager(dungeonManager);
        dungeonManager.reload();

        getCommand("dungeon").setExecutor(new DungeonCommand(dungeonManager));
        Bukkit.getPluginManager().registerEvents(new DungeonListener(dungeonManager), this);
        // Every second, dungeons whose cooldown has passed become IDLE again.
        Bukkit.getScheduler().runTaskTimer(this, dungeonManager::cleanupExpiredCooldowns, 20L, 20L);
    }

    @Override
    public void onDisable() {
        // This is null when onEnable failed before the assignment, and then there is nothing to
        // shut down.
        if (dungeonManager != null) {
            dungeonManager.shutdown();
        }
    }
}
