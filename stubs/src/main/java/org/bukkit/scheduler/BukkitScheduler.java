// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Delays and periods are in ticks, 20 a second. */
public interface BukkitScheduler {

    /** Runs on the main thread at the next tick. */
    void runTask(Plugin plugin, Runnable tarefa);

    void runTaskLater(Plugin plugin, Runnable tarefa, long atraso);

    /** Runs off the main thread, starting at the next tick. */
    void runTaskAsynchronously(Plugin plugin, Runnable tarefa);

    void runTaskTimerAsynchronously(Plugin plugin, Runnable tarefa, long atraso, long periodo);
}
