// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender, OfflinePlayer {

    UUID getUniqueId();

    boolean isOnline();

    Component displayName();

    double getHealth();

    AttributeInstance getAttribute(Attribute attribute);

    /** The player who dealt the last deadly hit, or null. */
    Player getKiller();
}
