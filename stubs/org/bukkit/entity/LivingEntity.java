/* Stand-in for Bukkit's LivingEntity: dies at zero health, firing EntityDeathEvent, and is removed. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDeathEvent;

public class LivingEntity extends Entity {

    protected boolean dead;
    private Player killer;

    public LivingEntity(UUID uniqueId, String name, Location location) {
        super(uniqueId, name, location);
    }

    public boolean isDead() {
        return dead;
    }

    public Player getKiller() {
        return killer;
    }

    /**
     * Positive values do nothing here; Bukkit throws outside zero to max.
     */
    public void setHealth(double health) {
        if (health <= 0) {
            die(null);
        }
    }

    /** Stand-in only: the entity dies, killed by {@code killer} or by nobody. */
    public void die(Player killer) {
        if (dead) {
            return;
        }
        dead = true;
        this.killer = killer;
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        remove();
    }
}
