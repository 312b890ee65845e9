/* Stand-in for Bukkit's static server facade, written from this project's calls; not shipped in the plugin jar. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {

    private Bukkit() {
    }

    private static StandInServer server() {
        return StandInServer.current();
    }

    public static BukkitScheduler getScheduler() {
        return server().scheduler;
    }

    public static PluginManager getPluginManager() {
        return server().pluginManager;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server().console;
    }

    public static World getWorld(String name) {
        return server().world.getName().equals(name) ? server().world : null;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server().online.values();
    }

    public static Player getPlayer(UUID id) {
        return server().entities.get(id) instanceof Player player && player.isOnline() ? player : null;
    }

    public static Entity getEntity(UUID id) {
        return server().entities.get(id);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return () -> server().names.get(id);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server().dispatchCommand(sender, commandLine);
    }
}
