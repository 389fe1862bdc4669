/*
 * Runs XP bets between two players in two stages. A request sits in apostas, keyed by the
 * challenged player, until accepted or expired; acceptance moves the same ApostaData into
 * apostasAtivas under both players' UUIDs. A kill settles the bet through processarVitoria, a quit
 * ends it through cancelarApostas, and a repeating asynchronous task drops requests past the
 * accept window. Both maps are concurrent because that task iterates apostas off the main thread.
 */
package com.prividor.onepvp.managers;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.models.ApostaData;
import com.prividor.onepvp.models.PlayerData;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ApostaManager {

    private final OnePVP plugin;

    /**
     * Keyed by the challenged player, so each player holds at most one incoming request, while a
     * challenger can have requests out to several players at once.
     */
    private final Map<UUID, ApostaData> apostas;

    /**
     * Each active bet appears under both participants, pointing to the same object, so ending a
     * bet must remove both keys.
     */
    private final Map<UUID, ApostaData> apostasAtivas;

    public ApostaManager(OnePVP plugin) {
        this.plugin = plugin;
        this.apostas = new ConcurrentHashMap<>();
        this.apostasAtivas = new ConcurrentHashMap<>();
        iniciarLimpezaAutomatica();
    }

    public boolean criarApostaXp(Player desafiante, Player desafiado, int xp) {
        ConfigManager cfg = plugin.getConfigManager();

        if (!cfg.isApostasAtivado()) {
            desafiante.sendMessage(cfg.colorize(cfg.getPrefix() + "&cO sistema de apostas está desativado!"));
            return false;
        }

        // Both bounds are inclusive: with a minimum of 10 and a maximum of 1000, 10 and 1000 pass
        // and 9 is rejected.
        if (xp < cfg.getApostasMinXp() || xp > cfg.getApostasMaxXp()) {
            desafiante.sendMessage(cfg.colorize(cfg.getPrefix() + "&cXP inválido! Mínimo: &e"
                    + cfg.getApostasMinXp() + " &cMáximo: &e" + cfg.getApostasMaxXp()));
            return false;
        }

        PlayerData dadosDesafiante = plugin.getPlayerManager().getDados(desafiante);
        PlayerData dadosDesafiado = plugin.getPlayerManager().getDados(desafiado);

        // Returns false without a message when either player's data is not loaded.
        if (dadosDesafiante == null || dadosDesafiado == null) return false;

        // Balances are checked only here; aceitarAposta does not check them again and nothing is
        // held back at this point.
        if (dadosDesafiante.getXp() < xp) {
            desafiante.sendMessage(cfg.colorize(cfg.getPrefix() + "&cXP insuficiente!"));
            return false;
        }

        if (dadosDesafiado.getXp() < xp) {
            desafiante.sendMessage(cfg.colorize(cfg.getPrefix() + "&c" + desafiado.getName() + " não tem XP suficiente!"));
            return false;
        }

        // A second request to a player with one pending is refused rather than replacing it;
        // whether the challenged player is already in a bet is checked only on acceptance.
        if (apostas.containsKey(desafiado.getUniqueId())) {
            desafiante.sendMessage(cfg.colorize(cfg.getPrefix() + "&c" + desafiado.getName() + " já tem uma aposta pendente!"));
            return false;
        }

        if (apostasAtivas.containsKey(desafiante.getUniqueId())) {
            desafiante.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê já está em uma aposta!"));
            return false;
        }

        ApostaData aposta = new ApostaData(desafiante.getUniqueId(), desafiado.getUniqueId(), xp);
        apostas.put(desafiado.getUniqueId(), aposta);

        desafiante.sendMessage(cfg.colorize(cfg.getPrefix()
                + "&aSolicitação de aposta enviada para &e" + desafiado.getName()
                + "&a! XP: &e" + xp));

        desafiado.sendMessage(cfg.colorize(cfg.getPrefix()
                + "&e" + desafiante.getName() + " &adeseja apostar &e" + xp
                + " XP&a! Use &e/aposta aceitar&a para aceitar!"));

        return true;
    }

    public boolean aceitarAposta(Player desafiado) {
        // The request is removed first, so it is consumed even when it turns out expired or
        // blocked below, and a repeated accept then reports no pending bet.
        ApostaData aposta = apostas.remove(desafiado.getUniqueId());

        if (aposta == null) {
            desafiado.sendMessage(plugin.getConfigManager()
                    .colorize(plugin.getConfigManager().getPrefix() + "&cVocê não tem apostas pendentes!"));
            return false;
        }

        if (aposta.isExpirado(plugin.getConfigManager().getApostasTempoAceitar())) {
            desafiado.sendMessage(plugin.getConfigManager()
                    .colorize(plugin.getConfigManager().getPrefix() + "&cA aposta expirou!"));
            return false;
        }

        // Either player may have started another bet since the request was sent.
        if (apostasAtivas.containsKey(aposta.getDesafiante()) || apostasAtivas.containsKey(aposta.getDesafiado())) {
            desafiado.sendMessage(plugin.getConfigManager()
                    .colorize(plugin.getConfigManager().getPrefix() + "&cUm de vocês já está em uma aposta!"));
            return false;
        }

        // Registering under both UUIDs lets estaEmAposta and processarVitoria find the bet from
        // either side.
        aposta.setStatus(ApostaData.Status.EM_COMBATE);
        apostasAtivas.put(aposta.getDesafiante(), aposta);
        apostasAtivas.put(aposta.getDesafiado(), aposta);

        // The challenger may be offline; the bet still starts and only the message to them is
        // skipped.
        Player desafiante = Bukkit.getPlayer(aposta.getDesafiante());
        ConfigManager cfg = plugin.getConfigManager();

        PlayerData dadosDesafiante = plugin.getPlayerManager().getDados(aposta.getDesafiante());
        PlayerData dadosDesafiado = plugin.getPlayerManager().getDados(desafiado);

        if (dadosDesafiante != null) dadosDesafiante.setPvpAtivado(true);
        if (dadosDesafiado != null) dadosDesafiado.setPvpAtivado(true);

        String msg = cfg.colorize(cfg.getPrefix() + "&aAposta iniciada! Lute!");
        if (desafiante != null) desafiante.sendMessage(msg);
        desafiado.sendMessage(msg);

        return true;
    }

    public void cancelarApostas(UUID uuid) {
        // Only the request this player received is dropped; requests they sent to others remain
        // until the cleanup task expires them.
        apostas.remove(uuid);

        ApostaData ativa = apostasAtivas.remove(uuid);
        // With cancel-on-leave off, only the leaver's entry goes: the opponent keeps theirs, so a
        // later kill by the opponent on the returning player still settles the bet, while a kill
        // by the returning player does not.
        if (ativa != null && plugin.getConfigManager().isApostasCancelarAoFugir()) {
            UUID oponenteUuid = ativa.getOponente(uuid);
            if (oponenteUuid != null) {
                apostasAtivas.remove(oponenteUuid);
                Player oponente = Bukkit.getPlayer(oponenteUuid);
                if (oponente != null) {
                    oponente.sendMessage(plugin.getConfigManager().colorize(
                            plugin.getConfigManager().getPrefix() + "&cSeu oponente saiu do servidor! Aposta cancelada."));
                }
            }
        }
    }

    public void processarVitoria(UUID vencedor, UUID perdedor) {
        // If the winner has no active bet, or the dead player is not the other side of it, the
        // bet stays as it is.
        ApostaData aposta = apostasAtivas.get(vencedor);
        // Looking the bet up by the winner and checking envolve stops a kill of an unrelated
        // player from settling it.
        if (aposta == null || !aposta.envolve(perdedor)) return;

        // Both entries are removed before the payout, so a second death event for the same pair
        // finds no bet and pays nothing.
        apostasAtivas.remove(vencedor);
        apostasAtivas.remove(perdedor);

        aposta.setVencedor(vencedor);
        aposta.setStatus(ApostaData.Status.CONCLUIDA);

        PlayerData dadosVencedor = plugin.getPlayerManager().getDados(vencedor);
        PlayerData dadosPerdedor = plugin.getPlayerManager().getDados(perdedor);

        // XP moves only for XP bets: with a 50 XP bet the winner gains 50 and the loser loses 50.
        if (aposta.getTipo() == ApostaData.Tipo.XP) {
            if (dadosVencedor != null) dadosVencedor.addXp(aposta.getValorXp());
            if (dadosPerdedor != null) dadosPerdedor.removeXp(aposta.getValorXp());
        }

        ConfigManager cfg = plugin.getConfigManager();
        Player pVencedor = Bukkit.getPlayer(vencedor);
        Player pPerdedor = Bukkit.getPlayer(perdedor);

        if (pVencedor != null) {
            pVencedor.sendMessage(cfg.colorize(cfg.getPrefix()
                    + "&aVocê ganhou a aposta! +&e" + aposta.getValorXp() + " XP"));
        }
        if (pPerdedor != null) {
            pPerdedor.sendMessage(cfg.colorize(cfg.getPrefix()
                    + "&cVocê perdeu a aposta! -&e" + aposta.getValorXp() + " XP"));
        }
    }

    public boolean estaEmAposta(UUID uuid) {
        return apostasAtivas.containsKey(uuid);
    }

    public ApostaData getApostaAtiva(UUID uuid) {
        return apostasAtivas.get(uuid);
    }

    /**
     * Starts 200 ticks after construction and repeats every 200 ticks, about 10 seconds at 20
     * ticks per second, off the main thread. Expired requests are removed through the iterator,
     * and the expiry message is scheduled back onto the main thread with runTask; only the
     * challenger is told.
     */
    private void iniciarLimpezaAutomatica() {
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            int tempo = plugin.getConfigManager().getApostasTempoAceitar();
            Iterator<Map.Entry<UUID, ApostaData>> it = apostas.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, ApostaData> entry = it.next();
                if (entry.getValue().isExpirado(tempo)) {
                    it.remove();
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        Player desafiante = Bukkit.getPlayer(entry.getValue().getDesafiante());
                        if (desafiante != null) {
                            desafiante.sendMessage(plugin.getConfigManager().colorize(
                                    plugin.getConfigManager().getPrefix() + "&cSua aposta expirou!"));
                        }
                    });
                }
            }
        }, 200L, 200L);
    }
}
