package ru.alrobex.dungeons.manager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The {@code TokenManager} keeps every player's token balance in {@code tokens.yml} in the plugin's data folder.
 * <p>
 * The file is read once when the manager is created and written on each change, so balances outlive a restart.
 */
public class TokenManager {

    private final JavaPlugin plugin;
    private final File file;
    private final YamlConfiguration balances;

    public TokenManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "tokens.yml");
        // A missing file loads as empty, so every balance starts at 0.
        this.balances = YamlConfiguration.loadConfiguration(file);
    }

    public void addTokens(UUID playerId, int amount) {
        String key = playerId.toString();
        // A missing key reads as 0; the whole file is rewritten on each call.
        balances.set(key, balances.getInt(key) + amount);
        try {
            balances.save(file);
        } catch (IOException ex) {
            // On a failed save the new balance lives only in memory until a later save succeeds.
            plugin.getLogger().warning("Cannot save " + file + ": " + ex.getMessage());
        }
    }
}
