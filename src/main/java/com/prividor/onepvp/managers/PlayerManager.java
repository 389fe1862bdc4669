package com.prividor.onepvp.managers;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.models.PlayerData;
import com.prividor.onepvp.storage.StorageProvider;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import net.kyori.adventure.util.Ticks;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Gerenciador de dados de jogadores.
 * Mantém cache em memória e gerencia o ciclo de vida dos dados de cada jogador.
 */
public class PlayerManager {

    private final OnePVP plugin;
    private final StorageProvider storage;

    /**
     * Cache em memória dos jogadores carregados.
     * Chave: UUID do jogador, Valor: dados do jogador
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public PlayerManager(OnePVP plugin, StorageProvider storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    /**
     * Carrega os dados de um jogador na entrada.
     * Carregamento assíncrono para não travar a main thread.
     *
     * @param player Jogador que entrou
     */
    public void carregarJogador(Player player) {
        UUID uuid = player.getUniqueId();

        // Storage is read off the main thread so a slow load does not stall the server. The
        // ConcurrentHashMap lets this thread write while the main thread reads. Until the put
        // happens, getDados returns null for this player and podeCombater refuses combat. A load
        // that fails leaves the player unloaded, so the stored row is not overwritten.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            PlayerData data = storage.carregarJogador(uuid, player.getName());
            if (data == null) return;
            cache.put(uuid, data);

            // Envia notificações após carregar na thread principal
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Messages and data changes are sent back to the main thread. The player may have
                // left while loading, and in that case nothing is sent and the entry is dropped.
                if (!player.isOnline()) {
                    cache.remove(uuid, data);
                    return;
                }

                ConfigManager cfg = plugin.getConfigManager();

                // Notifica status do PvP
                if (cfg.isMostrarStatusAoEntrar()) {
                    String status = data.isPvpAtivado()
                            ? cfg.colorize("&a✔ ATIVO")
                            : cfg.colorize("&c✘ INATIVO");
                    player.sendMessage(cfg.getMensagem("pvp-status").replace("{status}", status));
                }

                // Se PvP global ativo, força entrada e notifica
                if (plugin.getPvpGlobalManager().isGlobalAtivo()) {
                    // Forcing applies only if global PvP is active when the load finishes. It uses
                    // the same flag ativarGlobal uses for players already online.
                    if (cfg.isForcarPvpAoEntrar()) {
                        data.setPvpAtivado(true);
                    }
                    notificarPvpGlobalEntrada(player);
                }

                // Aviso de proteção para novatos
                int protecao = cfg.getProtecaoNovoJogador();
                // The remaining time is printed with an "s" suffix, so it is shown as seconds.
                if (data.temProtecaoNovato(protecao)) {
                    long restante = data.getTempoProtecaoRestante(protecao);
                    player.sendMessage(cfg.colorize(cfg.getPrefix()
                            + "&7Proteção de novato ativa por mais &e" + restante + "s&7."));
                }
            });
        });
    }

    /**
     * Salva e descarrega os dados de um jogador na saída.
     * Salvamento assíncrono.
     *
     * @param uuid UUID do jogador que saiu
     */
    public void salvarEDescarregar(UUID uuid) {
        // The entry is looked up before scheduling, so a player who was never loaded ends the call
        // without any async work.
        PlayerData data = cache.get(uuid);
        if (data == null) return;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            storage.salvarJogador(data);
            // Removal comes after the save, so the data stays reachable through getDados while it
            // is being written. Only this entry goes, not one loaded since by a quick rejoin.
            cache.remove(uuid, data); // Remove do cache após salvar
        });
    }

    /**
     * Salva todos os jogadores do cache.
     */
    public void salvarTodos() {
        // Runs on the calling thread and blocks until every entry is written. Iteration over a
        // ConcurrentHashMap tolerates concurrent adds and removes.
        cache.values().forEach(storage::salvarJogador);
    }

    /**
     * Obtém os dados de um jogador pelo UUID.
     *
     * @param uuid UUID do jogador
     * @return PlayerData ou null se não estiver no cache
     */
    public PlayerData getDados(UUID uuid) {
        return cache.get(uuid);
    }

    /**
     * Obtém os dados de um jogador pelo objeto Player.
     *
     * @param player Jogador Bukkit
     * @return PlayerData ou null
     */
    public PlayerData getDados(Player player) {
        return getDados(player.getUniqueId());
    }

    /**
     * Verifica se os dados de um jogador estão no cache (já carregados).
     *
     * @param uuid UUID do jogador
     * @return true se os dados já foram carregados
     */
    public boolean isCarregado(UUID uuid) {
        return cache.containsKey(uuid);
    }

    /**
     * Verifica se dois jogadores podem se atacar/combater entre si.
     * Considera: PvP ativo, proteção de novato, clãs aliados, PvP global, etc.
     *
     * @param atacante Jogador atacante
     * @param defensor Jogador que receberia o dano
     * @return true se PvP é permitido entre os dois
     */
    public boolean podeCombater(Player atacante, Player defensor) {
        PlayerData dadosAtacante = getDados(atacante);
        PlayerData dadosDefensor = getDados(defensor);
        // Unloaded data on either side blocks combat. This check comes before the bypass, so even
        // bypass holders cannot hit a player whose data is not loaded.
        if (dadosAtacante == null || dadosDefensor == null) return false;

        // Order matters here. Bypass, novice protection and clan checks come before OPvP and
        // global PvP, so neither mode can override protection or friendly-fire rules. Only the
        // attacker's permission counts for bypass.
        ConfigManager cfg = plugin.getConfigManager();

        // Bypass de permissão
        if (atacante.hasPermission("onepvp.pvp.bypass")) return true;

        // Proteção de novato - defensor
        if (dadosDefensor.temProtecaoNovato(cfg.getProtecaoNovoJogador())) return false;

        // Proteção de novato - atacante
        if (dadosAtacante.temProtecaoNovato(cfg.getProtecaoNovoJogador())) return false;

        // Friendly fire de clãs
        if (!cfg.isClasFriendlyFire()) {
            String clanAtacante = plugin.getClanManager().getClanDoJogador(atacante.getUniqueId());
            String clanDefensor = plugin.getClanManager().getClanDoJogador(defensor.getUniqueId());
            // A null attacker clan means no clan and skips the check. A null defender clan makes
            // equals return false.
            if (clanAtacante != null && clanAtacante.equals(clanDefensor)) return false;
        }

        // Friendly fire de aliados
        if (!cfg.isClasFriendlyFireAliados()) {
            if (plugin.getClanManager().saoAliados(atacante.getUniqueId(), defensor.getUniqueId())) {
                return false;
            }
        }

        // OPvP individual
        if (dadosAtacante.isOpvpAtivado() && dadosDefensor.isOpvpAtivado()) return true;

        // PvP Global (todos contra todos)
        if (plugin.getPvpGlobalManager().isGlobalAtivo()
                && !cfg.isRespeitarPvpIndividual()) {
            // With respeitar-pvp-individual on, global mode falls through to the individual check
            // below.
            return true;
        }

        // PvP normal (ambos precisam ter ativado)
        return dadosAtacante.isPvpAtivado() && dadosDefensor.isPvpAtivado();
    }

    /**
     * Coloca ambos os jogadores em modo combate para uso do Combat Tag.
     *
     * @param atacante Jogador atacante
     * @param defensor Jogador defensor
     */
    public void iniciarCombate(Player atacante, Player defensor) {
        long agora = System.currentTimeMillis();
        ConfigManager cfg = plugin.getConfigManager();

        PlayerData dadosAtacante = getDados(atacante);
        PlayerData dadosDefensor = getDados(defensor);

        if (dadosAtacante != null) {
            // Read before setting the flag so the warning is sent only on entering combat, while
            // every hit still refreshes the timestamp. Both players share the same agora.
            boolean jaEmCombate = dadosAtacante.isEmCombate();
            dadosAtacante.setEmCombate(true);
            dadosAtacante.setTempoCombate(agora);
            if (!jaEmCombate && cfg.isCombatTagAvisarInicio()) {
                atacante.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê entrou em combate!"));
            }
        }

        if (dadosDefensor != null) {
            boolean jaEmCombate = dadosDefensor.isEmCombate();
            dadosDefensor.setEmCombate(true);
            dadosDefensor.setTempoCombate(agora);
            if (!jaEmCombate && cfg.isCombatTagAvisarInicio()) {
                defensor.sendMessage(cfg.colorize(cfg.getPrefix() + "&cVocê entrou em combate!"));
            }
        }
    }

    /**
     * Remove o estado de combate de um jogador.
     *
     * @param uuid UUID do jogador
     */
    public void removerCombate(UUID uuid) {
        PlayerData data = getDados(uuid);
        if (data != null) {
            data.setEmCombate(false);
            // The timestamp is reset to 0 together with the flag.
            data.setTempoCombate(0L);
        }
    }

    /**
     * Notifica um jogador que entrou com o PvP Global ativo.
     *
     * @param player Jogador que entrou
     */
    private void notificarPvpGlobalEntrada(Player player) {
        ConfigManager cfg = plugin.getConfigManager();

        // Mensagem no chat
        if (cfg.isNotificarEntradaChat()) {
            player.sendMessage(cfg.getMensagem("pvp-global-entrada-chat"));
        }

        // Título na tela
        if (cfg.isNotificarEntradaTitulo()) {
            String titulo = cfg.getConfig().getString("mensagens.pvp-global-entrada-titulo", "&c&l⚔ PVP GLOBAL ATIVO");
            String subtitulo = cfg.getConfig().getString("mensagens.pvp-global-entrada-subtitulo", "&eTome cuidado!");

            // Ticks are 1/20 s, so 10, 70 and 20 give a 0.5 s fade-in, 3.5 s on screen and a 1 s
            // fade-out.
            Title title = Title.title(
                    LegacyComponentSerializer.legacyAmpersand().deserialize(titulo),
                    LegacyComponentSerializer.legacyAmpersand().deserialize(subtitulo),
                    Title.Times.times(
                            Ticks.duration(10),
                            Ticks.duration(70),
                            Ticks.duration(20)
                    )
            );
            player.showTitle(title);
        }

        // Action bar
        if (cfg.isNotificarEntradaActionbar()) {
            player.sendActionBar(LegacyComponentSerializer.legacyAmpersand()
                    .deserialize("&c⚠ PVP GLOBAL ATIVO - Todos podem te atacar!"));
        }
    }

    /**
     * Retorna todos os dados em cache (somente leitura).
     */
    public Map<UUID, PlayerData> getCache() {
        // A read-only view, not a copy, so it reflects later loads and removals.
        return Collections.unmodifiableMap(cache);
    }

    /**
     * Retorna o número de jogadores carregados no cache.
     */
    public int getTotalCacheados() {
        return cache.size();
    }
}
