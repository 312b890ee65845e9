/* Stand-in for Bukkit's Entity: registered with the stand-in server from creation until removed. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

import standin.StandInServer;

public class Entity {

    private final UUID uniqueId;
    private final String name;
    private Location location;
    private boolean valid = true;

    public Entity(UUID uniqueId, String name, Location location) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.location = location.clone();
        StandInServer.current().entities.put(uniqueId, this);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    /** Stand-in only: where the server puts the entity without a teleport (a move, a respawn). */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always true here; Bukkit returns false when the teleport fails.
     */
    public boolean teleport(Location target) {
        setLocation(target);
        StandInServer.current().print("teleport " + name + " -> " + target);
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
        StandInServer.current().entities.remove(uniqueId);
    }
}
