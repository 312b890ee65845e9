/* Stand-in for Bukkit's YamlConfiguration, backed by snakeyaml as on a real server. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<Object, Object> values) {
        super(values);
    }

    /** An empty configuration where the file is missing or unreadable, as in Bukkit. */
    public static YamlConfiguration loadConfiguration(File file) {
        Map<Object, Object> values = new LinkedHashMap<>();
        if (file.isFile()) {
            try {
                Map<Object, Object> loaded = new Yaml().load(Files.readString(file.toPath()));
                if (loaded != null) {
                    values.putAll(loaded);
                }
            } catch (IOException | RuntimeException ex) {
                StandInServer.current().print("Cannot load " + file + ": " + ex.getMessage());
            }
        }
        return new YamlConfiguration(values);
    }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml().dumpAsMap(values));
    }
}
