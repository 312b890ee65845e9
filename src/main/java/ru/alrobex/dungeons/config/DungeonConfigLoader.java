/*
 * Reads the dungeons section of the plugin config into Dungeon objects keyed by lower-cased id.
 * loadDungeons walks the top-level ids, and readDefinition gathers each one's spawn points, kill
 * rewards, completion rewards and waves. readLocation and section turn a missing section or an
 * unknown world into an IllegalArgumentException. loadDungeons catches that exception per entry,
 * so a bad entry costs only itself. Each call builds a new map from what getConfig returns at that
 * moment.
 */
package ru.alrobex.dungeons.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

import ru.alrobex.dungeons.model.Dungeon;
import ru.alrobex.dungeons.model.DungeonDefinition;
import ru.alrobex.dungeons.model.DungeonTier;
import ru.alrobex.dungeons.model.RewardDefinition;
import ru.alrobex.dungeons.model.Wave;
import ru.alrobex.dungeons.model.WaveMob;

/**
 * The {@code DungeonConfigLoader} turns the {@code dungeons:} section of config.yml into fresh
 * {@link Dungeon} instances, keyed by lower-cased id.
 * <p>
 * An entry that cannot be read (an unknown world, a missing location) is left out with a warning,
 * and the others still load.
 */
public class DungeonConfigLoader {

    private final JavaPlugin plugin;

    public DungeonConfigLoader(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public Map<String, Dungeon> loadDungeons() {
        Map<String, Dungeon> dungeons = new HashMap<>();
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("dungeons");
        // Without a dungeons section the result is an empty map, not null, so the plugin runs with
        // no dungeons.
        if (root == null) {
            plugin.getLogger().warning("No dungeons section in config.yml.");
            return dungeons;
        }
        for (String id : root.getKeys(false)) {
            try {
                // Keys are lower-cased, so if two ids differ only in case, the one read later
                // replaces the earlier. The definition keeps the id as written.
                dungeons.put(id.toLowerCase(), new Dungeon(readDefinition(id, section(root, id))));
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Dungeon " + id + " skipped: " + ex.getMessage());
            }
        }
        return dungeons;
    }

    private DungeonDefinition readDefinition(String id, ConfigurationSection section) {
        // A LinkedHashMap keeps spawn points in file order. A missing spawn-points section gives
        // an empty map, but a single spawn point with an unknown world skips the whole dungeon.
        Map<String, Location> spawnPoints = new LinkedHashMap<>();
        ConfigurationSection spawns = section.getConfigurationSection("spawn-points");
        if (spawns != null) {
            for (String spawnId : spawns.getKeys(false)) {
                spawnPoints.put(spawnId, readLocation(spawns, spawnId));
            }
        }

        // getInt yields 0 for an entry whose value is not a number.
        Map<String, Integer> mobKillTokenRewards = new HashMap<>();
        ConfigurationSection killRewards = section.getConfigurationSection("kill-token-rewards");
        if (killRewards != null) {
            for (String mobId : killRewards.getKeys(false)) {
                mobKillTokenRewards.put(mobId, killRewards.getInt(mobId));
            }
        }

        ConfigurationSection rewards = section.getConfigurationSection("rewards");
        // Without a rewards section, finishing pays zero tokens and runs no commands.
        RewardDefinition rewardDefinition = rewards == null
                ? new RewardDefinition(0, List.of())
                : new RewardDefinition(rewards.getInt("tokens"), rewards.getStringList("commands"));

        // Optional strings fall back to the id, so crypt uses region crypt and schematic crypt
        // unless they are set. Missing numbers read as 0 and missing flags as false.
        // start-location and safe-location are required and throw when absent.
        return new DungeonDefinition(id,
                section.getString("display-name", id),
                DungeonTier.fromString(section.getString("tier")),
                section.getString("region", id),
                section.getString("schematic", id),
                section.getInt("entry-window-seconds"),
                section.getInt("time-limit-seconds"),
                section.getInt("cooldown-seconds"),
                section.getInt("min-players"),
                section.getInt("max-players"),
                section.getBoolean("allow-block-break"),
                section.getBoolean("allow-block-place"),
                readLocation(section, "start-location"),
                readLocation(section, "safe-location"),
                spawnPoints,
                section.getInt("default-kill-token-reward"),
                mobKillTokenRewards,
                rewardDefinition,
                readWaves(section.getConfigurationSection("waves")));
    }

    /** Waves in file order; each key is the wave's number. */
    private List<Wave> readWaves(ConfigurationSection waves) {
        List<Wave> result = new ArrayList<>();
        if (waves == null) {
            return result;
        }
        // A wave's number comes from its key, not its position: keys 1 and 3 give waves numbered 1
        // and 3 with nothing between.
        for (String number : waves.getKeys(false)) {
            ConfigurationSection wave = section(waves, number);
            List<WaveMob> mobs = new ArrayList<>();
            ConfigurationSection groups = wave.getConfigurationSection("mobs");
            if (groups != null) {
                for (String group : groups.getKeys(false)) {
                    ConfigurationSection mob = section(groups, group);
                    // getString gives null when mythic-mob is absent, and getInt gives 0 for a
                    // missing amount.
                    mobs.add(new WaveMob(mob.getString("mythic-mob"), mob.getInt("amount"), mob.getStringList("spawn-points")));
                }
            }
            result.add(new Wave(Integer.parseInt(number), wave.getInt("delay-seconds"), mobs));
        }
        return result;
    }

    private Location readLocation(ConfigurationSection parent, String key) {
        ConfigurationSection section = section(parent, key);
        String worldName = section.getString("world");
        // The lookup runs only with a name. An absent name and an unloaded world raise the same
        // error, e.g. no such world 'nether' in start-location.
        World world = worldName == null ? null : Bukkit.getWorld(worldName);
        if (world == null) {
            throw new IllegalArgumentException("no such world '" + worldName + "' in " + key);
        }
        // Yaw and pitch read as 0 when absent and are narrowed to the float that Location stores.
        return new Location(world, section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }

    /**
     * Turns a missing subsection into an IllegalArgumentException naming the key, which
     * loadDungeons catches to skip the entry.
     */
    private ConfigurationSection section(ConfigurationSection parent, String key) {
        ConfigurationSection section = parent.getConfigurationSection(key);
        if (section == null) {
            throw new IllegalArgumentException("missing section " + key);
        }
        return section;
    }
}
