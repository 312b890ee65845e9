/* Stand-in for Bukkit's ConsoleCommandSender: prints what it is sent. */
package org.bukkit.command;

import org.bukkit.ChatColor;

import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(String message) {
        StandInServer.current().print("[console] " + ChatColor.stripColor(message));
    }
}
