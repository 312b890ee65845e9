/* Stand-in for Bukkit's PermissionAttachment: permissions a plugin sets on one Permissible. */
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {

    private final Permissible permissible;
    private final Map<String, Boolean> permissions = new HashMap<>();

    public PermissionAttachment(Plugin plugin, Permissible permissible) {
        this.permissible = permissible;
    }

    public Permissible getPermissible() {
        return permissible;
    }

    public Map<String, Boolean> getPermissions() {
        return permissions;
    }

    /**
     * Unlike Bukkit, the name is not lowercased and the permissible's permissions are not
     * recalculated.
     */
    public void setPermission(String name, boolean value) {
        permissions.put(name, value);
    }

    public boolean remove() {
        permissible.removeAttachment(this);
        return true;
    }
}
