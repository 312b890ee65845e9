package ru.alrobex.dungeons.hook;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

import io.lumine.mythic.api.exceptions.InvalidMobTypeException;
import io.lumine.mythic.bukkit.MythicBukkit;

/**
 * The {@code MythicMobsHook} spawns MythicMobs mobs for the waves.
 */
public class MythicMobsHook {

    private final JavaPlugin plugin;

    public MythicMobsHook(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Checked on each call, so disabling MythicMobs takes effect without a reload.
     */
    public boolean isAvailable() {
        return Bukkit.getPluginManager().isPluginEnabled("MythicMobs");
    }

    /**
     * @return the UUID of the spawned mob; empty, with a warning, for an unknown mob type or a failed spawn.
     */
    public Optional<UUID> spawnMob(String mobId, Location location) {
        try {
            // Only an unknown mob type is caught; any other exception reaches the caller.
            Entity entity = MythicBukkit.inst().getAPIHelper().spawnMythicMob(mobId, location);
            if (entity != null) {
                return Optional.of(entity.getUniqueId());
            }
            plugin.getLogger().warning("MythicMobs spawned nothing for " + mobId);
        } catch (InvalidMobTypeException ex) {
            plugin.getLogger().warning("Unknown MythicMobs mob type: " + mobId);
        }
        return Optional.empty();
    }
}
