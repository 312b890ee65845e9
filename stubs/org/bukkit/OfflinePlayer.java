/* Stand-in for Bukkit's OfflinePlayer: the name the server knows for a UUID, or null. */
package org.bukkit;

public interface OfflinePlayer {

    String getName();
}
