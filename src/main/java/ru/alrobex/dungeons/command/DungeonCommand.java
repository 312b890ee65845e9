/*
 * Parses the /dungeon arguments and forwards each action to the DungeonManager. It always returns
 * true, so Bukkit never prints the command's own usage; wrong arguments get USAGE instead.
 */
package ru.alrobex.dungeons.command;

import java.util.TreeSet;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.alrobex.dungeons.manager.DungeonManager;

/**
 * {@code /dungeon start|stop|reset|cooldown|info <id>}, {@code /dungeon list} and {@code /dungeon reload}.
 * Who may run it is set by the command's permission in plugin.yml.
 */
public class DungeonCommand implements CommandExecutor {

    private static final String USAGE = ChatColor.YELLOW
            + "[MSRDungeons] Usage: /dungeon <start|stop|reset|cooldown|info> <id> | list | reload";

    private final DungeonManager dungeonManager;

    public DungeonCommand(DungeonManager dungeonManager) {
        this.dungeonManager = dungeonManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the action is lower-cased, so START and start match while the id in args[1] is
        // passed as typed. With no arguments the action is empty and ends at the usage branch.
        String action = args.length == 0 ? "" : args[0].toLowerCase();
        if (args.length == 1 && action.equals("list")) {
            // A TreeSet sorts the ids, so the list reads crypt, vault whatever order the manager
            // keeps them in.
            sender.sendMessage(ChatColor.GOLD + "[MSRDungeons] Dungeons: " + String.join(", ", new TreeSet<>(dungeonManager.getDungeonIds())));
            return true;
        }
        if (args.length == 1 && action.equals("reload")) {
            dungeonManager.reload();
            sender.sendMessage(ChatColor.GREEN + "[MSRDungeons] Reloaded " + dungeonManager.getDungeonIds().size() + " dungeons.");
            return true;
        }
        // Every remaining action needs exactly one id. A bare start, or three or more words, gets
        // the usage line here.
        if (args.length != 2) {
            sender.sendMessage(USAGE);
            return true;
        }
        String id = args[1];
        switch (action) {
            case "start" -> dungeonManager.startDungeon(id, sender);
            case "stop" -> dungeonManager.stopDungeon(id, sender);
            case "reset" -> dungeonManager.forceReset(id, sender);
            case "cooldown" -> sender.sendMessage(dungeonManager.getCooldownInfo(id));
            case "info" -> sender.sendMessage(dungeonManager.getInfo(id));
            default -> sender.sendMessage(USAGE);
        }
        return true;
    }
}
