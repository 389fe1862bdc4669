/*
 * Handles the /pvp command, which lets a player switch their own PvP flag, check it, or look at a
 * player's stats. Each call first requires a Player sender and that player's loaded PlayerData
 * from the player manager. Turning PvP off goes through two guards: global PvP mode (unless the
 * config allows leaving it) and an unexpired combat tag. Texts come either from ConfigManager
 * message keys or from inline strings that get the config prefix and are colorized. Tab completion
 * offers the subcommands and, after "info", online player names matching the typed prefix.
 */
package com.prividor.onepvp.commands;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.managers.ConfigManager;
import com.prividor.onepvp.models.PlayerData;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PvpCommand implements CommandExecutor, TabCompleter {

    private final OnePVP plugin;

    public PvpCommand(OnePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();

        // Console and other non-player senders are rejected before any lookup, because every
        // subcommand acts on the sender's own PlayerData.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&cApenas jogadores podem usar este comando!"));
            return true;
        }

        PlayerData dados = plugin.getPlayerManager().getDados(player);
        // A null result means the player's data is not loaded yet, so the command stops with a
        // retry message instead of acting on missing state.
        if (dados == null) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cDados não carregados ainda! Tente novamente."));
            return true;
        }

        // /pvp sem argumentos - toggle
        if (args.length == 0) {
            return togglePvp(player, dados, cfg);
        }

        // Subcomandos
        return switch (args[0].toLowerCase()) {
            // Matching ignores case because args[0] is lowercased, so "ON", "Ligar" and "ativar"
            // all enable PvP.
            case "on", "ativar", "ligar" -> ativarPvp(player, dados, cfg);
            case "off", "desativar" -> desativarPvp(player, dados, cfg);
            case "status" -> mostrarStatus(player, dados, cfg);
            case "info" -> mostrarInfo(player, args, cfg);
            // Any other first argument prints usage but still returns true, so Bukkit does not add
            // its own usage text.
            default -> {
                player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cUso: /pvp [on|off|status|info <jogador>]"));
                yield true;
            }
        };
    }

    /**
     * Toggling delegates to the explicit setters, so turning off from a toggle passes the same
     * global and combat checks as "/pvp off".
     */
    private boolean togglePvp(Player player, PlayerData dados, ConfigManager cfg) {
        if (dados.isPvpAtivado()) {
            return desativarPvp(player, dados, cfg);
        } else {
            return ativarPvp(player, dados, cfg);
        }
    }

    private boolean ativarPvp(Player player, PlayerData dados, ConfigManager cfg) {
        // Enabling twice is reported with a message, not treated as an error, and leaves the flag
        // unchanged.
        if (dados.isPvpAtivado()) {
            player.sendMessage(cfg.getMensagem("pvp-ja-ativo"));
            return true;
        }

        dados.setPvpAtivado(true);
        player.sendMessage(cfg.getMensagem("pvp-ativado"));
        return true;
    }

    private boolean desativarPvp(Player player, PlayerData dados, ConfigManager cfg) {
        if (!dados.isPvpAtivado()) {
            player.sendMessage(cfg.getMensagem("pvp-ja-inativo"));
            return true;
        }

        // Verificar PvP global
        if (plugin.getPvpGlobalManager().isGlobalAtivo() && !cfg.isPermitirSairDuranteGlobal()) {
            // Leaving PvP is refused while global PvP is on, unless the config explicitly permits
            // leaving during global mode.
            player.sendMessage(cfg.getMensagem("pvp-bloqueado-global"));
            return true;
        }

        // Verificar combat tag
        if (dados.isEmCombate() && !dados.isCombatTagExpirado(cfg.getCombatTagTempo())) {
            // Remaining seconds is the configured tag time minus the whole seconds since the
            // combat timestamp. For example, with a 15 s tag and combat 6.5 s ago, 6500/1000 gives
            // 6 by integer division, so the player sees 9s.
            long restante = cfg.getCombatTagTempo() - ((System.currentTimeMillis() - dados.getTempoCombate()) / 1000L);
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê está em combate! Aguarde &e" + restante + "s&c."));
            return true;
        }

        // Reached only after both the global-mode and combat-tag checks have passed.
        dados.setPvpAtivado(false);
        player.sendMessage(cfg.getMensagem("pvp-desativado"));
        return true;
    }

    private boolean mostrarStatus(Player player, PlayerData dados, ConfigManager cfg) {
        String status = dados.isPvpAtivado() ? cfg.colorize("&a✔ ATIVO") : cfg.colorize("&c✘ INATIVO");
        player.sendMessage(cfg.getMensagem("pvp-status").replace("{status}", status));
        return true;
    }

    private boolean mostrarInfo(Player player, String[] args, ConfigManager cfg) {
        // Without a second argument the sender inspects their own stats. A name that matches no
        // online player gives null, which is handled just below.
        Player alvo = args.length > 1 ? Bukkit.getPlayer(args[1]) : player;
        if (alvo == null || !alvo.isOnline()) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cJogador não encontrado!"));
            return true;
        }

        PlayerData dados = plugin.getPlayerManager().getDados(alvo);
        if (dados == null) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cDados não disponíveis!"));
            return true;
        }

        // Placeholders are replaced as plain text, and the "&a"/"&c" codes in {pvp} are translated
        // only by the single colorize call on the finished message.
        String msg = cfg.getMensagem("pvp-info")
                .replace("{jogador}", alvo.getName())
                .replace("{pvp}", dados.isPvpAtivado() ? "&aON" : "&cOFF")
                .replace("{kills}", String.valueOf(dados.getKills()))
                .replace("{deaths}", String.valueOf(dados.getDeaths()))
                .replace("{kdr}", String.valueOf(dados.getKDR()))
                .replace("{elo}", String.valueOf(dados.getElo()));

        player.sendMessage(cfg.colorize(msg));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // At the first argument the whole subcommand list is returned, not filtered by what
            // was typed.
            return Arrays.asList("on", "off", "status", "info");
        }
        // For "info <jogador>", online names are kept when they start with the typed text,
        // ignoring case.
        if (args.length == 2 && args[0].equalsIgnoreCase("info")) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                    .toList();
        }
        return List.of();
    }
}
