// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit;

public interface OfflinePlayer {

    /** The name last seen for this player, or null if the server never saw them. */
    String getName();
}
