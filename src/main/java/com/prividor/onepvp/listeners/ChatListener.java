/*
 * Turns chat from clan members into either a private clan message or a public line with the clan
 * tag in front; players outside a clan are left untouched. The sender's clan is found through the
 * clan manager's UUID-to-name index and then its ClanData. A message starting with "!" is
 * cancelled and resent to the clan's online members when clan chat is enabled. Otherwise, when tag
 * display is enabled, the event's renderer is wrapped so the tag comes before whatever the earlier
 * renderer produces.
 */
package com.prividor.onepvp.listeners;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.managers.ConfigManager;
import com.prividor.onepvp.models.ClanData;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final OnePVP plugin;

    public ChatListener(OnePVP plugin) {
        this.plugin = plugin;
    }

    /**
     * Because ignoreCancelled is set, a message another listener already cancelled is neither
     * rerouted nor tagged.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        ConfigManager cfg = plugin.getConfigManager();
        String clanNome = plugin.getClanManager().getClanDoJogador(player.getUniqueId());

        // Both checks are needed: a player mapped to a clan name whose data is missing is treated
        // like a player with no clan.
        if (clanNome == null) return;
        ClanData clan = plugin.getClanManager().getClan(clanNome);
        if (clan == null) return;

        // The message is reduced to plain text, so the "!" test sees the raw characters and the
        // forwarded clan message carries no styling from the original.
        String mensagemPlain = PlainTextComponentSerializer.plainText().serialize(event.message());

        if (cfg.isClasChatAtivado() && mensagemPlain.startsWith("!")) {
            event.setCancelled(true);
            // "!  oi " becomes "oi"; a lone "!" gives an empty text that is still sent to the
            // clan.
            String msgClan = mensagemPlain.substring(1).trim();

            Component tagComp = LegacyComponentSerializer.legacyAmpersand()
                    .deserialize(cfg.getClasFormatoTag().replace("{tag}", clan.getTag()));

            Component prefixComp = LegacyComponentSerializer.legacyAmpersand()
                    .deserialize(cfg.getClasChatPrefixo());

            Component nomeComp = player.displayName();
            // Component.text keeps the player's words literal, so '&' codes they type are not
            // turned into colors, unlike the configured prefix and tag.
            Component msgComp = Component.text(msgClan);

            Component mensagemFinal = prefixComp
                    .append(tagComp)
                    .append(nomeComp)
                    .append(Component.text(": "))
                    .append(msgComp);

            for (UUID membroUuid : clan.getMembros()) {
                Player membro = plugin.getServer().getPlayer(membroUuid);
                // getPlayer gives null for members who are not online, so they are skipped rather
                // than queued.
                if (membro != null && membro.isOnline()) {
                    membro.sendMessage(mensagemFinal);
                }
            }
            return;
        }

        if (cfg.isClasExibirTagNoChat()) {
            Component tagComp = LegacyComponentSerializer.legacyAmpersand()
                    .deserialize(cfg.getClasFormatoTag().replace("{tag}", clan.getTag()));

            // The current renderer is captured before it is replaced so the lambda delegates to
            // it; reading event.renderer() inside the lambda would return the wrapper itself and
            // recurse.
            ChatRenderer rendererAtual = event.renderer();
            event.renderer((source, sourceDisplayName, message, viewer) -> {
                Component original = rendererAtual.render(source, sourceDisplayName, message, viewer);
                return tagComp.append(original);
            });
        }
    }
}
