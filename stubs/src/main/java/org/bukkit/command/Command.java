// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.command;

public abstract class Command {}
