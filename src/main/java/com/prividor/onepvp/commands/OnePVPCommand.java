/*
 * Handles the /onepvp admin command: onCommand admits senders with either onepvp.admin or
 * onepvp.reload, then sends the first argument to reload, version, info or update handlers. Reload
 * re-reads configuration through ConfigManager and reports the elapsed time. Version and update
 * read state from the plugin's update checker, and update starts a new check and reports the
 * result to a player after a delay. Info gathers counts and status from the player, clan and
 * global PVP managers.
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

/**
 * Comando administrativo principal do plugin.
 *
 * Subcomandos:
 * /onepvp reload - Recarrega todas as configurações
 * /onepvp version - Mostra a versão do plugin
 * /onepvp info - Informações do servidor de jogadores
 * /onepvp update - Verifica atualizações
 *
 * Requer a permissão onepvp.admin ou onepvp.reload
 */
public class OnePVPCommand implements CommandExecutor, TabCompleter {

    private final OnePVP plugin;

    public OnePVPCommand(OnePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();

        // Either permission opens the command, so a sender holding only onepvp.reload can also see
        // version, info and update.
        if (!sender.hasPermission("onepvp.admin") && !sender.hasPermission("onepvp.reload")) {
            sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê não tem permissão!"));
            return true;
        }

        if (args.length == 0) {
            mostrarAjuda(sender, cfg);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "reload":
                return reload(sender, cfg);
            case "version":
            case "ver":
                return version(sender, cfg);
            case "info":
                return info(sender, cfg);
            case "update":
            case "atualizar":
                return checkUpdate(sender, cfg);
            default:
                mostrarAjuda(sender, cfg);
                return true;
        }
    }

    private boolean reload(CommandSender sender, ConfigManager cfg) {
        // Reload needs onepvp.reload itself; onepvp.admin alone passes the outer gate but not this
        // one.
        if (!sender.hasPermission("onepvp.reload")) {
            sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê não tem permissão para recarregar!"));
            return true;
        }

        // The elapsed time covers only ConfigManager.reload, measured in wall-clock milliseconds,
        // e.g. a start of 1000 and an end of 1012 report "12ms".
        long inicio = System.currentTimeMillis();

        // Recarregar todas as configurações
        plugin.getConfigManager().reload();

        long fim = System.currentTimeMillis();
        sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&aPlugin recarregado em &e" + (fim - inicio) + "ms&a!"));

        return true;
    }

    private boolean version(CommandSender sender, ConfigManager cfg) {
        String versao = plugin.getDescription().getVersion();
        sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&7OnePVP &av" + versao));
        sender.sendMessage(cfg.colorize("&7Autores: &a" + String.join(", ", plugin.getDescription().getAuthors())));
        sender.sendMessage(cfg.colorize("&7Modrinth: &bhttps://modrinth.com/project/AntFvWBZ"));

        // Shows only what the update checker already knows, so no new check is started by this
        // subcommand.
        if (plugin.getUpdateChecker().isUpdateAvailable()) {
            sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&eAtualização disponível: &av" + plugin.getUpdateChecker().getLatestVersion()));
            sender.sendMessage(cfg.colorize("&7Download: &b" + plugin.getUpdateChecker().getProjectUrl()));
        }

        return true;
    }

    private boolean info(CommandSender sender, ConfigManager cfg) {
        sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&7=== &aOnePVP Info &7==="));
        sender.sendMessage(cfg.colorize("&7Versão: &a" + plugin.getDescription().getVersion()));
        sender.sendMessage(cfg.colorize("&7Jogadores carregados: &a" + plugin.getPlayerManager().getTotalCacheados()));
        sender.sendMessage(cfg.colorize("&7Clãs ativos: &a" + plugin.getClanManager().getTodosClans().size()));
        sender.sendMessage(cfg.colorize("&7PVP Global: " + (plugin.getPvpGlobalManager().isGlobalAtivo() ? "&aATIVO" : "&cINATIVO")));
        sender.sendMessage(cfg.colorize("&7Storage: &a" + cfg.getStorageTipo().toUpperCase()));

        return true;
    }

    private boolean checkUpdate(CommandSender sender, ConfigManager cfg) {
        sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&7Verificando atualizações..."));

        plugin.getUpdateChecker().checkForUpdates();

        // Delay para dar tempo da verificação
        if (sender instanceof Player player) {
            // The result is read 60 ticks later (about 3 seconds at the normal 20 ticks per
            // second); the player is checked for being online again because they may have left in
            // the meantime. Senders that are not players, such as the console, get only the
            // "checking" line.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (!player.isOnline()) return;

                if (plugin.getUpdateChecker().isUpdateAvailable()) {
                    player.sendMessage(cfg.colorize(cfg.getPrefix() + "&eNova versão disponível: &av" + plugin.getUpdateChecker().getLatestVersion()));
                    player.sendMessage(cfg.colorize("&7" + plugin.getUpdateChecker().getProjectUrl()));
                } else {
                    player.sendMessage(cfg.colorize(cfg.getPrefix() + "&aOnePVP está atualizado!"));
                }
            }, 60L);
        }

        return true;
    }

    private void mostrarAjuda(CommandSender sender, ConfigManager cfg) {
        sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&7=== &aOnePVP Admin &7==="));
        sender.sendMessage(cfg.colorize("&7/onepvp reload &8- &aRecarregar configurações"));
        sender.sendMessage(cfg.colorize("&7/onepvp version &8- &aVer versão do plugin"));
        sender.sendMessage(cfg.colorize("&7/onepvp info &8- &aInformações do servidor"));
        sender.sendMessage(cfg.colorize("&7/onepvp update &8- &aVerificar atualizações"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument gets suggestions; the aliases ver and atualizar are accepted but
        // not offered.
        if (args.length == 1) {
            return Arrays.asList("reload", "version", "info", "update");
        }
        return List.of();
    }
}
