/* Stand-in for Bukkit's ConfigurationSection: a view on one map of a YAML tree, read key by key. */
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<Object, Object> values;

    public ConfigurationSection(Map<Object, Object> values) {
        this.values = values;
    }

    /**
     * Dotted paths are not followed, unlike in Bukkit.
     */
    private Object get(String key) {
        for (Map.Entry<Object, Object> entry : values.entrySet()) {
            if (String.valueOf(entry.getKey()).equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Ignores deep: only top-level keys, while Bukkit with deep true adds nested paths.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String key) {
        return get(key) instanceof Map<?, ?> map ? new ConfigurationSection((Map<Object, Object>) map) : null;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object value = get(key);
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(String key) {
        return get(key) instanceof Number number ? number.intValue() : 0;
    }

    public double getDouble(String key) {
        return get(key) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        return get(key) instanceof Boolean value && value;
    }

    public List<String> getStringList(String key) {
        return get(key) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
