/* Stand-in for Bukkit's Plugin: what the scheduler, listeners and attachments are registered for. */
package org.bukkit.plugin;

public interface Plugin {
}
