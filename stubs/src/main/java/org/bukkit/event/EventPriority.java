// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.event;

/** Handlers run in this order: NORMAL first, then HIGH. */
public enum EventPriority {
    NORMAL, HIGH
}
