/* Stand-in for Bukkit's Player: prints what it is sent, holds permission attachments, respawns after death. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer, Permissible {

    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private boolean online = true;

    /** Comes online; the UUID follows from the name, as on an offline-mode server. */
    public Player(String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, location);
        StandInServer.current().online.put(name, this);
        StandInServer.current().names.put(getUniqueId(), name);
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.current().print("[" + getName() + "] " + ChatColor.stripColor(message));
    }

    /**
     * Unlike Bukkit, the player respawns at once at world spawn and the killer argument is
     * ignored, so getKiller stays null.
     */
    @Override
    public void die(Player killer) {
        if (dead || !online) {
            return;
        }
        dead = true;
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
        dead = false;
        setLocation(getWorld().getSpawnLocation());
        StandInServer.current().print(getName() + " died and respawned at " + getLocation());
    }

    /** Stand-in only: the player leaves the server. */
    public void quit() {
        online = false;
        StandInServer.current().online.remove(getName());
        remove();
    }

    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        attachments.add(attachment);
        return attachment;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        attachments.remove(attachment);
    }

    /**
     * Only true attachment values count; op status and permission defaults, which Bukkit weighs,
     * are ignored.
     */
    @Override
    public boolean hasPermission(String name) {
        return attachments.stream().anyMatch(attachment -> Boolean.TRUE.equals(attachment.getPermissions().get(name)));
    }
}
