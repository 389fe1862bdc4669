// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    /** Takes legacy text, with § colour codes. */
    void sendMessage(String mensagem);

    boolean hasPermission(String permissao);
}
