// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers every method of the listener marked with @EventHandler. */
    void registerEvents(Listener listener, Plugin plugin);

    /** The loaded plugin with this name, or null. */
    Plugin getPlugin(String nome);
}
