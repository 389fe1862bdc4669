/*
 * Handles the /clan command for players: onCommand checks that clans are enabled and that the
 * sender is a player, then sends the first argument, in Portuguese or English, to one private
 * handler per action. Each handler reads and changes clans only through the plugin's clan manager
 * and replies through ConfigManager messages and colour codes. Invitations are the only state kept
 * here: convidar records the invite, and a later aceitar from the invited player consumes it and
 * asks the manager to add the member. Leader-only actions (invite, kick, dissolve) check
 * ClanData.isLider on the sender's current clan before acting.
 */
package com.prividor.onepvp.commands;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.managers.ConfigManager;
import com.prividor.onepvp.models.ClanData;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Comando principal para gerenciar clãs.
 *
 * Esta classe implementa todos os subcomandos relacionados a clãs:
 * criar, sair, info, convidar, aceitar, expulsar, dissolver, lista.
 *
 * Cada subcomando valida:
 * - Se o sistema de clãs está ativado
 * - Se o jogador está em um clã (quando necessário)
 * - Se o jogador é líder (quando necessário)
 */
public class ClanCommand implements CommandExecutor, TabCompleter {

    private final OnePVP plugin;
    /**
     * Keyed by the invited player's UUID, so each player holds at most one invite and a newer
     * invite from any clan replaces the older one; entries live only in memory in this object and
     * leave the map only when aceitar runs.
     */
    private final Map<UUID, String> convitesPendentes; // jogador -> nome do clã

    public ClanCommand(OnePVP plugin) {
        this.plugin = plugin;
        this.convitesPendentes = new HashMap<>();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ConfigManager cfg = plugin.getConfigManager();

        // The feature toggle is checked before the sender type, so the console also gets the
        // "disabled" message while clans are off.
        if (!cfg.isClasAtivado()) {
            sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&cO sistema de clãs está desativado!"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(cfg.colorize(cfg.getPrefix() + "&cApenas jogadores podem usar este comando!"));
            return true;
        }

        if (args.length == 0) {
            mostrarAjuda(player, cfg);
            return true;
        }

        // Lower-casing first lets "CRIAR" or "Create" match; every branch returns true, so Bukkit
        // never falls back to the usage text of the command.
        switch (args[0].toLowerCase()) {
            case "criar":
            case "create":
                return criar(player, args, cfg);
            case "sair":
            case "leave":
                return sair(player, cfg);
            case "info":
                return info(player, args, cfg);
            case "convidar":
            case "invite":
                return convidar(player, args, cfg);
            case "aceitar":
            case "accept":
                return aceitar(player, cfg);
            case "expulsar":
            case "kick":
                return expulsar(player, args, cfg);
            case "dissolver":
            case "delete":
                return dissolver(player, cfg);
            case "lista":
            case "list":
                return lista(player, cfg);
            default:
                mostrarAjuda(player, cfg);
                return true;
        }
    }

    /**
     * Needs at least name and tag (args[1], args[2]); checks run cheapest first and the clan is
     * created only after every check passes.
     */
    private boolean criar(Player player, String[] args, ConfigManager cfg) {
        if (args.length < 3) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cUso: /clan criar <nome> <tag>"));
            return true;
        }

        if (plugin.getClanManager().jogadorTemClan(player.getUniqueId())) {
            player.sendMessage(cfg.getMensagem("cla-ja-tem-cla"));
            return true;
        }

        String nome = args[1];
        String tag = args[2];

        // Name must be 3–20 characters and tag 2–5, e.g. "Lobos" with "lb" passes, while "Lo" or
        // tag "ABCDEF" are refused with the same message as a bad character.
        if (nome.length() < 3 || nome.length() > 20 || tag.length() < 2 || tag.length() > 5) {
            player.sendMessage(cfg.getMensagem("cla-nome-invalido"));
            return true;
        }

        // The name may hold letters, digits, underscore and accented Portuguese letters; the tag
        // only ASCII letters and digits, so it has no accents or colour codes.
        if (!nome.matches("[a-zA-Z0-9_áéíóúàèìòùâêîôûãõçÁÉÍÓÚÀÈÌÒÙÂÊÎÔÛÃÕÇ]+") ||
            !tag.matches("[a-zA-Z0-9]+")) {
            player.sendMessage(cfg.getMensagem("cla-nome-invalido"));
            return true;
        }

        if (plugin.getClanManager().existeClan(nome)) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cJá existe um clã com esse nome!"));
            return true;
        }

        // The tag is stored upper-cased, so "lb" becomes "LB" in storage and in the reply; a false
        // result from the manager gets a generic error.
        boolean criado = plugin.getClanManager().criarClan(nome, tag.toUpperCase(), player.getUniqueId());
        if (criado) {
            player.sendMessage(cfg.getMensagem("cla-criado")
                .replace("{cla}", nome)
                .replace("{tag}", tag.toUpperCase()));
        } else {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cErro ao criar clã!"));
        }

        return true;
    }

    private boolean sair(Player player, ConfigManager cfg) {
        String clanNome = plugin.getClanManager().getClanDoJogador(player.getUniqueId());
        if (clanNome == null) {
            player.sendMessage(cfg.getMensagem("cla-sem-cla"));
            return true;
        }

        ClanData clan = plugin.getClanManager().getClan(clanNome);
        // A leader may not leave, which keeps the clan from losing its leader; leaving as leader
        // is only possible by dissolving.
        if (clan != null && clan.isLider(player.getUniqueId())) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê é o líder! Use /clan dissolver para dissolver o clã."));
            return true;
        }

        boolean saiu = plugin.getClanManager().removerMembro(clanNome, player.getUniqueId());
        if (saiu) {
            String msg = cfg.getMensagem("cla-saiu").replace("{jogador}", player.getName());
            player.sendMessage(msg);
            // The clan object was fetched before removal, and only members still online (getPlayer
            // not null) other than the leaver get the message.
            if (clan != null) {
                // Notificar membros
                for (UUID membro : clan.getMembros()) {
                    Player p = Bukkit.getPlayer(membro);
                    if (p != null && !p.equals(player)) {
                        p.sendMessage(msg);
                    }
                }
            }
        }

        return true;
    }

    private boolean info(Player player, String[] args, ConfigManager cfg) {
        // With a name argument any clan can be inspected; without one the sender's own clan is
        // used, and a null means they have none.
        String clanNome = args.length > 1 ? args[1] : plugin.getClanManager().getClanDoJogador(player.getUniqueId());
        if (clanNome == null) {
            player.sendMessage(cfg.getMensagem("cla-sem-cla"));
            return true;
        }

        ClanData clan = plugin.getClanManager().getClan(clanNome);
        if (clan == null) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cClã não encontrado!"));
            return true;
        }

        player.sendMessage(cfg.colorize("&7=== &a" + clan.getNome() + " &7[" + clan.getTag() + "] ==="));
        player.sendMessage(cfg.colorize("&7Nível: &a" + clan.getNivel() + " &7| XP: &a" + clan.getXp()));
        player.sendMessage(cfg.colorize("&7Membros: &a" + clan.getTotalMembros() + "/" + cfg.getClasMaxMembros()));

        // Líder
        Player liderPlayer = Bukkit.getPlayer(clan.getLider());
        // Leader name falls back from online player to the offline profile and, when the server
        // knows no name, to the first 8 characters of the UUID plus "...".
        String liderNome = liderPlayer != null ? liderPlayer.getName() : Bukkit.getOfflinePlayer(clan.getLider()).getName();
        if (liderNome == null) liderNome = clan.getLider().toString().substring(0, 8) + "...";
        player.sendMessage(cfg.colorize("&7Líder: &a" + liderNome));

        // Membros
        StringBuilder membros = new StringBuilder("&7Membros: ");
        for (UUID membroUuid : clan.getMembros()) {
            Player p = Bukkit.getPlayer(membroUuid);
            String nome = p != null ? (p.isOnline() ? "&a" : "&7") + p.getName() : ("&7" + (Bukkit.getOfflinePlayer(membroUuid).getName() != null ? Bukkit.getOfflinePlayer(membroUuid).getName() : "???"));
            membros.append(nome).append("&7, ");
        }
        String membrosStr = membros.toString();
        // Each entry is followed by "&7, ", so cutting the last two characters drops the final
        // separator; with no members the text ends in ": " and is left as is.
        if (membrosStr.endsWith(", ")) membrosStr = membrosStr.substring(0, membrosStr.length() - 2);
        player.sendMessage(cfg.colorize(membrosStr));

        return true;
    }

    /**
     * Invites are limited to the leader, to a clan below the configured maximum, and to an online
     * target who is in no clan.
     */
    private boolean convidar(Player player, String[] args, ConfigManager cfg) {
        if (args.length < 2) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cUso: /clan convidar <jogador>"));
            return true;
        }

        String clanNome = plugin.getClanManager().getClanDoJogador(player.getUniqueId());
        if (clanNome == null) {
            player.sendMessage(cfg.getMensagem("cla-sem-cla"));
            return true;
        }

        ClanData clan = plugin.getClanManager().getClan(clanNome);
        if (clan == null || !clan.isLider(player.getUniqueId())) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cApenas o líder pode convidar!"));
            return true;
        }

        // Fullness is checked at invite time only; aceitar does not check it again here, so any
        // limit at join time rests on adicionarMembro.
        if (clan.getTotalMembros() >= cfg.getClasMaxMembros()) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cO clã está cheio!"));
            return true;
        }

        Player alvo = Bukkit.getPlayer(args[1]);
        if (alvo == null || !alvo.isOnline()) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cJogador não encontrado!"));
            return true;
        }

        if (plugin.getClanManager().jogadorTemClan(alvo.getUniqueId())) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&c" + alvo.getName() + " já está em um clã!"));
            return true;
        }

        convitesPendentes.put(alvo.getUniqueId(), clanNome);
        alvo.sendMessage(cfg.colorize(cfg.getPrefix() + "&e" + player.getName() + " &aconvidou você para o clã &e" + clan.getNome() + "&a! Use /clan aceitar para entrar."));
        player.sendMessage(cfg.colorize(cfg.getPrefix() + "&aConvite enviado para &e" + alvo.getName()));

        return true;
    }

    /**
     * The invite is removed before joining, so a failed join still consumes it and the player
     * needs a new invite.
     */
    private boolean aceitar(Player player, ConfigManager cfg) {
        String clanNome = convitesPendentes.remove(player.getUniqueId());
        if (clanNome == null) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cNenhum convite pendente!"));
            return true;
        }

        boolean entrou = plugin.getClanManager().adicionarMembro(clanNome, player.getUniqueId());
        if (entrou) {
            player.sendMessage(cfg.getMensagem("cla-entrou").replace("{jogador}", player.getName()));
            ClanData clan = plugin.getClanManager().getClan(clanNome);
            if (clan != null) {
                // Everyone online in the clan except the newcomer, who already got the same text
                // above, is told of the join.
                String msg = cfg.getMensagem("cla-entrou").replace("{jogador}", player.getName());
                for (UUID membro : clan.getMembros()) {
                    Player p = Bukkit.getPlayer(membro);
                    if (p != null && !p.equals(player)) {
                        p.sendMessage(msg);
                    }
                }
            }
        } else {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cNão foi possível entrar no clã!"));
        }

        return true;
    }

    /**
     * Only the leader can kick and the target must be online; whether the target really belonged
     * to this clan is decided by removerMembro's result, and nothing is sent when it returns
     * false.
     */
    private boolean expulsar(Player player, String[] args, ConfigManager cfg) {
        if (args.length < 2) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cUso: /clan expulsar <jogador>"));
            return true;
        }

        String clanNome = plugin.getClanManager().getClanDoJogador(player.getUniqueId());
        if (clanNome == null) {
            player.sendMessage(cfg.getMensagem("cla-sem-cla"));
            return true;
        }

        ClanData clan = plugin.getClanManager().getClan(clanNome);
        if (clan == null || !clan.isLider(player.getUniqueId())) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cApenas o líder pode expulsar!"));
            return true;
        }

        Player alvo = Bukkit.getPlayer(args[1]);
        if (alvo == null) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cJogador não encontrado ou offline!"));
            return true;
        }

        boolean expulso = plugin.getClanManager().removerMembro(clanNome, alvo.getUniqueId());
        if (expulso) {
            player.sendMessage(cfg.getMensagem("cla-expulso").replace("{jogador}", alvo.getName()));
            alvo.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê foi expulso do clã &e" + clan.getNome()));
        }

        return true;
    }

    private boolean dissolver(Player player, ConfigManager cfg) {
        String clanNome = plugin.getClanManager().getClanDoJogador(player.getUniqueId());
        if (clanNome == null) {
            player.sendMessage(cfg.getMensagem("cla-sem-cla"));
            return true;
        }

        ClanData clan = plugin.getClanManager().getClan(clanNome);
        if (clan == null || !clan.isLider(player.getUniqueId())) {
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&cApenas o líder pode dissolver o clã!"));
            return true;
        }

        // Members are messaged before dissolverClan is called, so the list read from clan is the
        // one from before dissolution; the leader is included if online.
        String msg = cfg.getMensagem("cla-dissolvido").replace("{cla}", clan.getNome());
        for (UUID membro : clan.getMembros()) {
            Player p = Bukkit.getPlayer(membro);
            if (p != null) {
                p.sendMessage(msg);
            }
        }

        plugin.getClanManager().dissolverClan(clanNome);
        return true;
    }

    private boolean lista(Player player, ConfigManager cfg) {
        Collection<ClanData> clans = plugin.getClanManager().getTodosClans();
        player.sendMessage(cfg.colorize("&7=== &aClãs Ativos &7(" + clans.size() + ") ==="));
        // Numbering starts at 1 and follows the iteration order of the collection the manager
        // returns.
        int i = 1;
        for (ClanData clan : clans) {
            player.sendMessage(cfg.colorize("&7" + i + ". &a" + clan.getNome() + " &7[" + clan.getTag() + "] &8| &7Membros: &a" + clan.getTotalMembros() + " &8| &7Nível: &a" + clan.getNivel()));
            i++;
        }
        // When there are no clans the header shows (0) and this line is the only entry.
        if (clans.isEmpty()) {
            player.sendMessage(cfg.colorize("&7Nenhum clã criado ainda."));
        }
        return true;
    }

    private void mostrarAjuda(Player player, ConfigManager cfg) {
        player.sendMessage(cfg.colorize(cfg.getPrefix() + "&7=== &aSistema de Clãs &7==="));
        player.sendMessage(cfg.colorize("&7/clan criar <nome> <tag> &8- &aCriar clã"));
        player.sendMessage(cfg.colorize("&7/clan info [nome] &8- &aVer info do clã"));
        player.sendMessage(cfg.colorize("&7/clan sair &8- &aSair do clã"));
        player.sendMessage(cfg.colorize("&7/clan convidar <jogador> &8- &aConvidar jogador"));
        player.sendMessage(cfg.colorize("&7/clan aceitar &8- &aAceitar convite"));
        player.sendMessage(cfg.colorize("&7/clan expulsar <jogador> &8- &aExpulsar membro"));
        player.sendMessage(cfg.colorize("&7/clan dissolver &8- &aDissolver o clã"));
        player.sendMessage(cfg.colorize("&7/clan lista &8- &aListar clãs"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument gets suggestions, and only the Portuguese names; English aliases
        // work but are not offered.
        if (args.length == 1) {
            return Arrays.asList("criar", "info", "sair", "convidar", "aceitar", "expulsar", "dissolver", "lista");
        }
        return List.of();
    }
}
