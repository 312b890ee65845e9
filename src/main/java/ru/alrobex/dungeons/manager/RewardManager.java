package ru.alrobex.dungeons.manager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import ru.alrobex.dungeons.model.Dungeon;
import ru.alrobex.dungeons.model.RewardDefinition;

/**
 * The {@code RewardManager} is responsible for distributing the loot!
 * It handles adding Tokens and executing reward commands (like giving money or items)
 * when a dungeon is successfully completed.
 */
public class RewardManager {

    private final JavaPlugin plugin;
    private final TokenManager tokenManager;

    /**
     * Creates a new RewardManager.
     *
     * @param plugin       The main plugin instance.
     * @param tokenManager The manager responsible for dungeon tokens.
     */
    public RewardManager(JavaPlugin plugin, TokenManager tokenManager) {
        this.plugin = plugin;
        this.tokenManager = tokenManager;
    }

    /**
     * Grants rewards to a list of winners.
     *
     * @param dungeon       The dungeon that was completed.
     * @param winners       The set of players to reward.
     * @param killTokenMap  A map of how many bonus tokens each player earned by killing mobs.
     */
    public void rewardWinners(Dungeon dungeon, Set<UUID> winners, Map<UUID, Integer> killTokenMap) {
        // A null or empty winner set grants nothing and sends no messages.
        if (dungeon == null || winners == null || winners.isEmpty()) return;

        // Get the loot table for this dungeon.
        RewardDefinition rewards = dungeon.getDefinition().rewards();
        if (rewards == null) return;

        for (UUID uuid : winners) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            // The name is needed for the %player% placeholder; a player with no known name gets
            // neither tokens nor commands.
            String name = offlinePlayer.getName();

            // If we can't find their name, we can't reward them.
            if (name == null || name.isBlank()) continue;

            /*
             * TOKENS CALCULATION:
             * 1. Base reward (for finishing).
             * 2. Bonus reward (for kills).
             */
            int completionTokens = Math.max(0, rewards.tokens());
            // With no kill map every winner gets the completion tokens only; for example, 10 base
            // + 4 kill tokens = 14.
            int killTokens = killTokenMap == null ? 0 : Math.max(0, killTokenMap.getOrDefault(uuid, 0));
            int totalTokens = completionTokens + killTokens;

            // Give them the tokens.
            if (totalTokens > 0) {
                // Tokens go by UUID, so offline winners with a known name still receive them.
                tokenManager.addTokens(uuid, totalTokens);
            }

            /*
             * PHYSICAL REWARDS:
             * Execute commands. We use %player% as a placeholder.
             * Examples: "give %player% diamond 5", "eco give %player% 1000".
             */
            for (String command : rewards.commands()) {
                if (command == null || command.isBlank()) continue;

                // Every %player% is replaced with the raw name, and the result runs with console
                // permissions.
                String parsed = command.replace("%player%", name);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed);
            }

            // Quick summary for the player.
            Player online = Bukkit.getPlayer(uuid);
            if (online != null) {
                // Sent only to online players, and the total shown can be 0.
                online.sendMessage(ChatColor.GREEN + "[MSRDungeons] Rewards granted. Tokens: +" + totalTokens);
            }
        }
    }
}
