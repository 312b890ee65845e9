package ru.alrobex.dungeons.hook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.session.ClipboardHolder;

import ru.alrobex.dungeons.model.DungeonDefinition;

/**
 * The {@code WorldEditHook} restores a dungeon's blocks from its schematic,
 * {@code schematics/<schematic>.schem} in the plugin's data folder.
 */
public class WorldEditHook {

    private final JavaPlugin plugin;

    public WorldEditHook(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isAvailable() {
        PluginManager plugins = Bukkit.getPluginManager();
        return plugins.isPluginEnabled("WorldEdit") || plugins.isPluginEnabled("FastAsyncWorldEdit");
    }

    /**
     * Pastes the schematic at its own origin into the world of the start location.
     *
     * @return {@code true} once pasted; false, with a warning, when the file is missing or unreadable or the paste fails.
     */
    public boolean restoreSchematic(DungeonDefinition definition) {
        // ".schem" is always appended, so the config names the schematic without an extension.
        File file = new File(plugin.getDataFolder(), "schematics/" + definition.schematic() + ".schem");
        // Null both for a missing file and for one in no known format; both are reported as not
        // found.
        ClipboardFormat format = ClipboardFormats.findByFile(file);
        if (format == null) {
            plugin.getLogger().warning("Schematic not found: " + file);
            return false;
        }
        // Resources close in reverse order, so the edit session closes, and flushes its changes,
        // before the reader and stream.
        try (InputStream in = new FileInputStream(file);
             ClipboardReader reader = format.getReader(in);
             EditSession session = WorldEdit.getInstance().newEditSession(BukkitAdapter.adapt(definition.startLocation().getWorld()))) {
            Clipboard clipboard = reader.read();
            // Pasting at the clipboard's own origin puts the blocks back where they were copied
            // from, so the schematic must be saved in place.
            Operations.complete(new ClipboardHolder(clipboard).createPaste(session).to(clipboard.getOrigin()).build());
            return true;
        } catch (Exception ex) {
            plugin.getLogger().warning("Cannot restore schematic " + file + ": " + ex.getMessage());
            return false;
        }
    }
}
