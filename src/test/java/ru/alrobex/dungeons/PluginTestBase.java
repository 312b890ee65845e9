package ru.alrobex.dungeons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.zip.GZIPOutputStream;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandInServer;

/** Loads the plugin into the stand-in server as the console does, and drives it with console lines. */
abstract class PluginTestBase {

    @TempDir
    Path root;
    StandInServer server;
    private Console console;

    /** The plugin writes its default config.yml. */
    void start() throws Exception {
        start(null);
    }

    /** Starts with the default config.yml changed by {@code edit}, the crypt's schematic, region and mob types. */
    void start(UnaryOperator<String> edit) throws Exception {
        Path folder = root.resolve("plugins/MSRDungeons");
        Files.createDirectories(folder.resolve("schematics"));
        // Gzip holding five bytes of content, which the paste line in JobsTest reports as "(5
        // bytes)".
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(folder.resolve("schematics/crypt.schem")))) {
            out.write("crypt".getBytes(StandardCharsets.UTF_8));
        }
        // Without an edit no config.yml is written, so the plugin writes its default one.
        if (edit != null) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.writeString(folder.resolve("config.yml"), edit.apply(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        server = new StandInServer(root.toFile());
        server.load();
        console = new Console(server);
        // The crypt region spans 5..25 in x and z and 60..80 in y: 15 64 15 and 10 64 10 are
        // inside, 0 64 0 is not.
        run("region crypt 5 60 5 25 80 25", "mobtype CryptZombie", "mobtype CryptKnight");
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        // Output is read from this index, so only the lines of this call come back.
        int from = server.output.size();
        for (String line : lines) {
            console.run(line);
        }
        return String.join("\n", server.output.subList(from, server.output.size()));
    }

    /** Steve starts the crypt from inside its region, and the entry window closes. */
    String steveRun() {
        return run("join Steve 15 64 15", "as Steve dungeon start crypt", "wait 10");
    }

    String state() {
        // Keeps only the word after "state="; without it the whole output is returned.
        return run("dungeon info crypt").replaceAll("(?s).*state=(\\w+).*", "$1");
    }

    boolean bypass(String name) {
        return run("perm " + name + " worldguard.region.bypass.world").endsWith("true");
    }

    List<String> mobs() {
        return server.entities.values().stream().filter(entity -> !(entity instanceof Player))
                .map(entity -> entity.getUniqueId().toString()).toList();
    }

    String tokens() throws IOException {
        return Files.readString(root.resolve("plugins/MSRDungeons/tokens.yml"));
    }

    /** The config with a copy of the crypt entry under another id. */
    static String withCopy(String config, String id) {
        // Copies from "  crypt:" to the end, so the crypt must be the last entry or what follows
        // it is copied too.
        return config + config.substring(config.indexOf("  crypt:")).replace("  crypt:", "  " + id + ":");
    }
}
