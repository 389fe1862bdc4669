/*
 * Handles the /rank command, which lists players ordered by kills, elo, kdr or xp, one page at a
 * time. It parses the type and page number, then asks storage only for enough top rows to reach
 * the requested page plus one. The requested page is sliced out of that list and printed with
 * position markers. The extra row decides whether a "next page" hint is shown.
 */
package com.prividor.onepvp.commands;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.managers.ConfigManager;
import com.prividor.onepvp.models.PlayerData;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class RankCommand implements CommandExecutor, TabCompleter {

    private final OnePVP plugin;

    public RankCommand(OnePVP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();

        // With no argument the configured default type is used, and it is validated against the
        // same list below, so a default outside that list gets the invalid-type message.
        String tipo = args.length > 0 ? args[0].toLowerCase() : cfg.getRankingTipoPadrao();
        int pagina = 1;

        if (args.length > 1) {
            try {
                // A non-numeric page keeps the default of 1, and zero or negative numbers are
                // clamped to 1.
                pagina = Math.max(1, Integer.parseInt(args[1]));
            } catch (NumberFormatException ignored) {}
        }

        // Validar tipo
        List<String> tiposValidos = Arrays.asList("kills", "elo", "kdr", "xp");
        if (!tiposValidos.contains(tipo)) {
            sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&cTipo inválido! Use: kills, elo, kdr ou xp"));
            return true;
        }

        int itensPorPagina = cfg.getRankingItensPorPagina();
        // Um item extra para saber se existe próxima página
        int limit = (int) Math.min(Integer.MAX_VALUE, (long) itensPorPagina * pagina + 1);

        // Example: 10 items per page and page 3 give a limit of 31, enough for rows 0–29 plus one
        // row that shows whether page 4 exists. The product is taken in long and capped at
        // Integer.MAX_VALUE.
        List<PlayerData> ranking = plugin.getStorage().getRanking(tipo, limit);

        // Type is already validated, so the default branch only ever serves "kills".
        String titulo = switch (tipo) {
            case "elo" -> "⚔ Ranking ELO";
            case "kdr" -> "📊 Ranking KDR";
            case "xp" -> "⭐ Ranking XP";
            default -> "💀 Ranking Kills";
        };

        String separador = cfg.colorize("&7&m" + "═".repeat(28));

        sender.sendMessage(separador);
        sender.sendMessage(cfg.colorize("&c&l " + titulo + " &8| &7Página " + pagina));
        sender.sendMessage(separador);

        // Zero-based index of the page's first row, (pagina - 1) * itensPorPagina. Page 3 with 10
        // per page starts at 20, so fewer than 21 returned rows leave the page empty.
        int inicio = (int) Math.min(Integer.MAX_VALUE, (long) (pagina - 1) * itensPorPagina);
        if (inicio >= ranking.size()) {
            sender.sendMessage(cfg.colorize("&7Nenhum dado nesta página."));
            sender.sendMessage(separador);
            return true;
        }

        for (int i = inicio; i < Math.min(inicio + itensPorPagina, ranking.size()); i++) {
            PlayerData data = ranking.get(i);
            // Position is the absolute rank, so page 2 with 10 per page starts at 11, and only
            // ranks 1 to 3 get medals.
            int posicao = i + 1;

            String medalha = switch (posicao) {
                case 1 -> "&6🥇";
                case 2 -> "&7🥈";
                case 3 -> "&c🥉";
                default -> "&7" + posicao;
            };

            String valor = switch (tipo) {
                case "elo" -> String.valueOf(data.getElo());
                case "kdr" -> String.valueOf(data.getKDR());
                case "xp" -> String.valueOf(data.getXp());
                default -> String.valueOf(data.getKills());
            };

            String unidade = switch (tipo) {
                case "elo" -> " ELO";
                case "kdr" -> " KDR";
                case "xp" -> " XP";
                default -> " kills";
            };

            sender.sendMessage(cfg.colorize(medalha + " &e" + data.getNome() + " &8- &a" + valor + "&7" + unidade));
        }

        sender.sendMessage(separador);

        // Navegação
        if (inicio + itensPorPagina < ranking.size()) {
            // The hint appears only when storage returned a row past the current page. With limit
            // 31 and 31 rows, 20 + 10 = 30 is less than 31, so page 4 is offered.
            sender.sendMessage(cfg.colorize("&7Use /rank " + tipo + " " + (pagina + 1) + " para a próxima página."));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the ranking type is suggested, and the list is not filtered by the typed text.
        if (args.length == 1) {
            return Arrays.asList("kills", "elo", "kdr", "xp");
        }
        return List.of();
    }
}
