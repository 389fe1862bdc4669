/*
 * Handles the /aposta command for players only, and only while betting is enabled in the config. A
 * first argument of aceitar/accept or cancelar/cancel is passed to ApostaManager as an accept or a
 * cancel. Anything else is read as a challenge, "/aposta <player> <xp>", which is checked here
 * before ApostaManager creates the bet. Tab completion offers both keywords and the names of the
 * other online players.
 */
package com.prividor.onepvp.commands;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.managers.ConfigManager;
import com.prividor.onepvp.models.PlayerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ApostaCommand implements CommandExecutor, TabCompleter {

    private final OnePVP plugin;

    public ApostaCommand(OnePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();

        // Console and other non-player senders only get an error, because every later step needs a
        // Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&cApenas jogadores podem usar este comando!"));
            return true;
        }

        if (!cfg.isApostasAtivado()) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cO sistema de apostas está desativado!"));
            return true;
        }

        if (args.length == 0) {
            mostrarAjuda(player, cfg);
            return true;
        }

        // Keywords are matched case-insensitively and take priority over player names, so "/aposta
        // Cancel" cancels rather than challenging someone.
        return switch (args[0].toLowerCase()) {
            case "aceitar", "accept"   -> aceitar(player, cfg);
            case "cancelar", "cancel"  -> cancelar(player, cfg);
            default -> {
                // /aposta <jogador> <xp>
                if (args.length < 2) {
                    mostrarAjuda(player, cfg);
                    yield true;
                }
                yield criarAposta(player, args, cfg);
            }
        };
    }

    private boolean criarAposta(Player player, String[] args, ConfigManager cfg) {
        Player alvo = Bukkit.getPlayer(args[0]);
        if (alvo == null || !alvo.isOnline()) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cJogador não encontrado!"));
            return true;
        }

        if (alvo.equals(player)) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê não pode apostar contra si mesmo!"));
            return true;
        }

        // Only the challenger is checked for an existing bet here.
        if (plugin.getApostaManager().estaEmAposta(player.getUniqueId())) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê já está em uma aposta!"));
            return true;
        }

        // Verifica se ambos têm PVP ativado
        PlayerData dadosPlayer = plugin.getPlayerManager().getDados(player);
        PlayerData dadosAlvo   = plugin.getPlayerManager().getDados(alvo);

        // Missing PlayerData does not block the bet; only data that exists and has PVP off does.
        if (dadosPlayer != null && !dadosPlayer.isPvpAtivado()) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cAtive seu PVP antes de apostar!"));
            return true;
        }

        if (dadosAlvo != null && !dadosAlvo.isPvpAtivado()) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&c" + alvo.getName() + " não está com PVP ativo!"));
            return true;
        }

        // This only parses the amount: "abc" shows the usage line, while any int, such as "0" or
        // "-5", is passed to criarApostaXp.
        try {
            int xp = Integer.parseInt(args[1]);
            plugin.getApostaManager().criarApostaXp(player, alvo, xp);
        } catch (NumberFormatException e) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cUso: /aposta <jogador> <xp>"));
        }
        // Every branch returns true, so Bukkit never prints the plugin.yml usage text; each error
        // is sent as its own message.
        return true;
    }

    private boolean aceitar(Player player, ConfigManager cfg) {
        plugin.getApostaManager().aceitarAposta(player);
        return true;
    }

    private boolean cancelar(Player player, ConfigManager cfg) {
        plugin.getApostaManager().cancelarApostas(player.getUniqueId());
        // The confirmation is sent whether or not the player had any bet to cancel.
        player.sendMessage(cfg.colorize(cfg.getPrefix() + "&aAposta cancelada!"));
        return true;
    }

    private void mostrarAjuda(Player player, ConfigManager cfg) {
        player.sendMessage(cfg.colorize(cfg.getPrefix() + "&7=== &aSistema de Apostas &7==="));
        player.sendMessage(cfg.colorize("&7/aposta <jogador> <xp> &8- &aDesafiar com XP"));
        player.sendMessage(cfg.colorize("&7/aposta aceitar &8- &aAceitar aposta"));
        player.sendMessage(cfg.colorize("&7/aposta cancelar &8- &aCancelar aposta"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The keywords are always offered, while player names are filtered by prefix ignoring
        // case. For example, "st" gives aceitar, cancelar and Steve, and never the sender's own
        // name.
        if (args.length == 1) {
            List<String> resultado = new ArrayList<>(Arrays.asList("aceitar", "cancelar"));
            Bukkit.getOnlinePlayers().stream()
                .filter(p -> !p.equals(sender))
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                .forEach(resultado::add);
            return resultado;
        }
        // An empty list turns off Bukkit's default player-name completion for the XP argument.
        return List.of();
    }
}
