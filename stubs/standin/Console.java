/*
 * Stand-in only, not part of any API: the console of the stand-in server. main() starts the server with
 * the plugin and reads lines from standard input while the server ticks in real time; the words are
 * listed in README.md.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

public final class Console {

    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("server"));
        server.load();
        Console console = new Console(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis();
        long resumeAt = 0;
        while (true) {
            long now = System.currentTimeMillis();
            if (now >= nextTick) {
                server.tick(1);
                nextTick += 50;
                continue;
            }
            String line = now < resumeAt ? null : lines.poll(nextTick - now, TimeUnit.MILLISECONDS);
            if (line == null) {
                Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
                continue;
            }
            server.print("> " + line);
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("wait")) {
                    resumeAt = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                } else if (!console.run(line)) {
                    return;
                }
            } catch (RuntimeException ex) {
                server.print("error: " + ex);
            }
        }
    }

    /** Runs one console line; {@code wait} ticks the server at once. False after {@code stop}. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "" -> {
            }
            case "stop" -> {
                server.stop();
                return false;
            }
            case "join" -> new Player(w[1], w.length > 4 ? location(w, 2) : server.world.getSpawnLocation());
            case "as" -> server.dispatchCommand(player(w[1]), line.trim().split("\\s+", 3)[2]);
            case "move" -> move(player(w[1]), location(w, 2));
            case "die" -> player(w[1]).setHealth(0.0);
            case "quit" -> {
                server.pluginManager.callEvent(new PlayerQuitEvent(player(w[1])));
                player(w[1]).quit();
            }
            case "mobs" -> mobs("all").forEach(mob -> server.print("mob " + mob.getUniqueId() + " " + mob.getName() + " " + mob.getLocation()));
            case "kill" -> mobs(w[1]).forEach(mob -> mob.die(w.length > 2 ? player(w[2]) : null));
            case "hit" -> report(w[0], new EntityDamageByEntityEvent(player(w[1]),
                    server.online.containsKey(w[2]) ? player(w[2]) : server.entities.get(UUID.fromString(w[2]))));
            case "break" -> report(w[0], new BlockBreakEvent(new Block(location(w, 2)), player(w[1])));
            case "place" -> report(w[0], new BlockPlaceEvent(new Block(location(w, 2)), player(w[1])));
            case "use" -> report(w[0], new PlayerInteractEvent(player(w[1]), new Block(location(w, 2))));
            case "perm" -> server.print(w[1] + " " + w[2] + ": " + player(w[1]).hasPermission(w[2]));
            case "wait" -> server.tick((int) (Double.parseDouble(w[1]) * 20));
            case "region" -> WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(server.world))
                    .addRegion(new ProtectedCuboidRegion(w[1], vector(w, 2), vector(w, 5)));
            case "mobtype" -> server.mobTypes.add(w[1]);
            case "disable" -> server.pluginManager.setEnabled(w[1], false);
            default -> server.dispatchCommand(server.console, line.trim());
        }
        return true;
    }

    private Player player(String name) {
        Player player = server.online.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    private Location location(String[] words, int from) {
        return new Location(server.world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]));
    }

    private BlockVector3 vector(String[] words, int from) {
        return BlockVector3.at(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** The living entities that are not players: all, or the one with that UUID. */
    private List<LivingEntity> mobs(String which) {
        return server.entities.values().stream()
                .filter(entity -> entity instanceof LivingEntity && !(entity instanceof Player))
                .filter(entity -> which.equals("all") || entity.getUniqueId().toString().equals(which))
                .map(entity -> (LivingEntity) entity)
                .toList();
    }

    private void move(Player player, Location to) {
        Location before = player.getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(player, to);
        server.pluginManager.callEvent(event);
        // A cancelled move leaves the player where they were, and a teleport during the event wins.
        if (!event.isCancelled() && player.getLocation() == before) {
            player.setLocation(to);
        }
        server.print("move " + player.getName() + (event.isCancelled() ? " cancelled" : " -> " + player.getLocation()));
    }

    private void report(String action, Event event) {
        server.pluginManager.callEvent(event);
        server.print(action + " " + (event.isCancelled() ? "cancelled" : "allowed"));
    }
}
