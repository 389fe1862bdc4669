// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.plugin;

public interface Plugin {}
