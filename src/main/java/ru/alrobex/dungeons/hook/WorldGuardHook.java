package ru.alrobex.dungeons.hook;

import org.bukkit.Bukkit;
import org.bukkit.Location;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * The {@code WorldGuardHook} answers whether a location lies inside a WorldGuard region.
 * <p>
 * WorldGuard classes are touched only while the plugin is enabled, so a server without it never loads them.
 */
public class WorldGuardHook {

    public boolean isAvailable() {
        return Bukkit.getPluginManager().isPluginEnabled("WorldGuard");
    }

    /**
     * @return {@code true} if the location lies inside the region of its own world; false for a location
     * without a world, a world without regions or an unknown region.
     */
    public boolean isInRegion(Location location, String regionId) {
        // Without WorldGuard every location counts as outside every region.
        if (location == null || location.getWorld() == null || !isAvailable()) {
            return false;
        }
        RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(BukkitAdapter.adapt(location.getWorld()));
        if (regions == null) {
            return false;
        }
        ProtectedRegion region = regions.getRegion(regionId);
        // The location is reduced to its block, so any point inside a region's edge block counts
        // as inside.
        return region != null && region.contains(BukkitAdapter.asBlockVector(location));
    }
}
