// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancelado);
}
