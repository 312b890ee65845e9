/*
 * Stand-in only, not part of any API: a one-world Minecraft server for this plugin. It loads the plugin
 * from plugin.yml as a server does, ticks its scheduler, delivers events and prints what players and
 * the console are sent, teleports and log lines. A real Bukkit server replaces it.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    private static StandInServer current;

    public final World world = new World("world");
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    public final Map<String, Player> online = new LinkedHashMap<>();
    public final Map<UUID, Entity> entities = new LinkedHashMap<>();
    public final Map<UUID, String> names = new HashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    /** The mob types the stand-in MythicMobs can spawn. */
    public final Set<String> mobTypes = new HashSet<>();
    /** Every line printed, in order. */
    public final List<String> output = new ArrayList<>();
    private final File root;
    private JavaPlugin plugin;

    /** A server whose plugins live in {@code root/plugins}, with WorldGuard, WorldEdit and MythicMobs enabled. */
    public StandInServer(File root) {
        this.root = root;
        current = this;
        for (String name : List.of("WorldGuard", "WorldEdit", "MythicMobs")) {
            pluginManager.setEnabled(name, true);
        }
    }

    public static StandInServer current() {
        return current;
    }

    public void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    /** Loads the plugin that plugin.yml names, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void load() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(command -> commands.put(command, new PluginCommand()));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        plugin.onEnable();
        // Bukkit marks a plugin enabled before onEnable; here isPluginEnabled is false during it.
        pluginManager.setEnabled(name, true);
    }

    public void stop() {
        plugin.onDisable();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** A plugin's command goes to its executor; any other command line is printed as run. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // Bukkit answers an unknown command with an error and returns false.
        if (command == null) {
            print("ran: " + commandLine);
            return true;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
