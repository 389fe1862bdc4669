/*
 * Connects player lifecycle and combat events to the player, bet and config managers. Join loads
 * player data; quit may punish a combat logout, cancels the player's bets, then saves and unloads
 * the data. A player-on-player hit is either cancelled with a reason or starts combat tracking,
 * may report the defender's health and may switch PvP on for both. A death updates the victim's
 * and killer's stats and, when the killer is in a bet, hands the result to
 * ApostaManager.processarVitoria.
 */
package com.prividor.onepvp.listeners;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.managers.ConfigManager;
import com.prividor.onepvp.models.PlayerData;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PvpListener implements Listener {

    private final OnePVP plugin;

    public PvpListener(OnePVP plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onJoin(PlayerJoinEvent event) {
        plugin.getPlayerManager().carregarJogador(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        ConfigManager cfg = plugin.getConfigManager();
        PlayerData data = plugin.getPlayerManager().getDados(player);

        // The penalty needs loaded data, the punishment option, the combat flag and a tag still
        // inside the configured combat time; it costs one death and a fixed 25 ELO.
        if (data != null && cfg.isPunirLogoutCombate() && data.isEmCombate()
                && !data.isCombatTagExpirado(cfg.getCombatTagTempo())) {
            data.addDeath();
            data.removeElo(25);
            plugin.getLogger().info("[OnePVP] " + player.getName() + " sofreu punição por logout durante combate.");
        }

        // Bets are cancelled and the data unloaded only after the penalty, so the stat changes are
        // made while the data is still loaded; cancelling also removes the player's pending
        // incoming request and may notify the opponent.
        plugin.getApostaManager().cancelarApostas(player.getUniqueId());
        plugin.getPlayerManager().salvarEDescarregar(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity entity = event.getEntity();
        // Only direct player-on-player hits pass: for projectile damage the damager is the
        // projectile entity, not a Player, so those hits are ignored here.
        if (!(entity instanceof Player defensor)) return;
        Entity damager = event.getDamager();
        if (!(damager instanceof Player atacante)) return;

        // When combat is refused, newcomer protection is reported first, then a disabled global
        // PvP; if neither applies, the hit is cancelled with no message.
        if (!plugin.getPlayerManager().podeCombater(atacante, defensor)) {
            event.setCancelled(true);
            ConfigManager cfg = plugin.getConfigManager();
            PlayerData dadosDefensor = plugin.getPlayerManager().getDados(defensor);

            if (dadosDefensor != null && dadosDefensor.temProtecaoNovato(cfg.getProtecaoNovoJogador())) {
                atacante.sendMessage(cfg.colorize(cfg.getPrefix() + "&c" + defensor.getName() + " está protegido como novato!"));
            } else if (!plugin.getPvpGlobalManager().isGlobalAtivo()) {
                atacante.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê não pode atacar &e" + defensor.getName() + "&c! PVP desativado."));
            }
            return;
        }

        plugin.getPlayerManager().iniciarCombate(atacante, defensor);

        if (plugin.getConfigManager().isMostrarSaudeAoBater()) {
            // The health shown is predicted from the final damage after modifiers and clamped at
            // zero. Example: 14 health, 4 final damage, max 20 gives 10.0 and 50 percent, shown in
            // yellow.
            double hp = Math.max(0.0, defensor.getHealth() - event.getFinalDamage());
            // If the player has no max-health attribute, the vanilla default of 20 is used.
            double maxHp = defensor.getAttribute(Attribute.MAX_HEALTH) != null
                    ? defensor.getAttribute(Attribute.MAX_HEALTH).getValue() : 20.0;
            int porcentagem = (int) ((hp / maxHp) * 100);
            // The cast truncates, so 60.9 percent becomes 60 and is yellow; above 60 is green, 31
            // to 60 yellow, 30 and below red.
            String cor = porcentagem > 60 ? "&a" : porcentagem > 30 ? "&e" : "&c";
            atacante.sendMessage(plugin.getConfigManager().colorize(plugin.getConfigManager().getPrefix()
                    + "&7" + defensor.getName() + ": " + cor + String.format("%.1f", hp) + "❤ &7(" + porcentagem + "%)"));
        }

        if (plugin.getConfigManager().isAtivarPorDano()) {
            PlayerData dadosAtacante = plugin.getPlayerManager().getDados(atacante);
            PlayerData dadosDefensor = plugin.getPlayerManager().getDados(defensor);
            // After an allowed hit both players get PvP switched on, so a later hit does not
            // depend on their previous toggle.
            if (dadosAtacante != null) dadosAtacante.setPvpAtivado(true);
            if (dadosDefensor != null) dadosDefensor.setPvpAtivado(true);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onDeath(PlayerDeathEvent event) {
        Player morto = event.getEntity();
        Player assassino = morto.getKiller();

        PlayerData dadosMorto = plugin.getPlayerManager().getDados(morto);
        // The victim always gets a death and a cleared combat tag; the 25 ELO loss applies only
        // when getKiller reports a player.
        if (dadosMorto != null) {
            dadosMorto.addDeath();
            dadosMorto.setEmCombate(false);
            dadosMorto.setTempoCombate(0L);
            if (assassino != null) dadosMorto.removeElo(25);
        }

        // A self-kill earns no reward; any other player killer gains a kill, 25 ELO and 10 XP and
        // loses the combat tag.
        if (assassino != null && !assassino.equals(morto)) {
            PlayerData dadosAssassino = plugin.getPlayerManager().getDados(assassino);
            if (dadosAssassino != null) {
                dadosAssassino.addKill();
                dadosAssassino.setEmCombate(false);
                dadosAssassino.setTempoCombate(0L);
                dadosAssassino.addElo(25);
                dadosAssassino.addXp(10);

                assassino.sendMessage(plugin.getConfigManager().colorize(
                        plugin.getConfigManager().getPrefix() + "&a+&e10 XP &a| &a+&e25 ELO &7(Kill: " + morto.getName() + ")"));

                // processarVitoria settles only if the dead player is the killer's bet opponent,
                // so a kill of someone else leaves the bet open.
                if (plugin.getApostaManager().estaEmAposta(assassino.getUniqueId())) {
                    plugin.getApostaManager().processarVitoria(assassino.getUniqueId(), morto.getUniqueId());
                }
            }
        }
    }
}
