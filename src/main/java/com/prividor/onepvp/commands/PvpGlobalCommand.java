/*
 * Handles the /pvpglobal command, which switches the server-wide PvP mode held by the global PvP
 * manager. The permission check comes first, so a sender without permission only gets the denial
 * message. With no arguments the command flips the current state, "on"/"off" set it, and "status"
 * reports it. The console may also run it.
 */
package com.prividor.onepvp.commands;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.managers.ConfigManager;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PvpGlobalCommand implements CommandExecutor, TabCompleter {

    private final OnePVP plugin;

    public PvpGlobalCommand(OnePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();

        // VERIFICA PERMISSÃO PRIMEIRO
        if (!sender.hasPermission("onepvp.pvpglobal")) {
            sender.sendMessage(cfg.getMensagem("pvp-global-sem-permissao"));
            return true;
        }

        // Non-player senders such as the console give null here, and that null is what the
        // manager's activate and deactivate calls receive as the acting player.
        Player player = sender instanceof Player p ? p : null;

        // /pvpglobal sem argumentos - toggle
        if (args.length == 0) {
            // The toggle reads the current state and calls the opposite action, so no separate
            // state is kept in this class.
            if (plugin.getPvpGlobalManager().isGlobalAtivo()) {
                plugin.getPvpGlobalManager().desativarGlobal(player);
            } else {
                plugin.getPvpGlobalManager().ativarGlobal(player);
            }
            return true;
        }

        // Subcomandos
        return switch (args[0].toLowerCase()) {
            // "on" calls ativarGlobal even when global mode is already active; how a repeat is
            // handled is left to the manager.
            case "on", "ativar" -> {
                plugin.getPvpGlobalManager().ativarGlobal(player);
                yield true;
            }
            case "off", "desativar" -> {
                plugin.getPvpGlobalManager().desativarGlobal(player);
                yield true;
            }
            // Status goes back to whoever ran the command, as inline colorized text rather than a
            // config message key.
            case "status" -> {
                boolean ativo = plugin.getPvpGlobalManager().isGlobalAtivo();
                sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&7PVP Global: " +
                        (ativo ? "&aATIVO" : "&cINATIVO")));
                yield true;
            }
            // Unknown subcommands print usage and return true, so Bukkit adds no usage text of its
            // own.
            default -> {
                sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&cUso: /pvpglobal [on|off|status]"));
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return Arrays.asList("on", "off", "status");
        }
        return List.of();
    }
}
