// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncChatEvent implements Cancellable {

    private final Player player;
    /**
     * The message is fixed in this stub, while Paper's event also has message(Component) to
     * replace it.
     */
    private final Component message;
    /** By default a viewer sees "<name> message". */
    private ChatRenderer renderer = (source, nome, mensagem, viewer) ->
            Component.text("<").append(nome).append(Component.text("> ")).append(mensagem);
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    public Component message() { return message; }
    public ChatRenderer renderer() { return renderer; }
    public void renderer(ChatRenderer renderer) { this.renderer = renderer; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelado) { this.cancelled = cancelado; }
}
