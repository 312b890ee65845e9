/* Stand-in for MythicMobs 5's BukkitAPIHelper: spawns a stand-in entity of a type registered on the console. */
package io.lumine.mythic.bukkit;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

import io.lumine.mythic.api.exceptions.InvalidMobTypeException;
import standin.StandInServer;

public class BukkitAPIHelper {

    public Entity spawnMythicMob(String mobType, Location location) throws InvalidMobTypeException {
        if (!StandInServer.current().mobTypes.contains(mobType)) {
            throw new InvalidMobTypeException(mobType);
        }
        return new LivingEntity(UUID.randomUUID(), mobType, location);
    }
}
