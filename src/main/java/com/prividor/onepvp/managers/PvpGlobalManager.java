package com.prividor.onepvp.managers;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.models.PlayerData;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import net.kyori.adventure.util.Ticks;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Gerenciador do PvP Global.
 * Controla se o servidor está em modo PvP Global (todos contra todos).
 */
public class PvpGlobalManager {

    private final OnePVP plugin;

    /**
     * Estado do PvP Global.
     */
    private boolean globalAtivo;

    public PvpGlobalManager(OnePVP plugin) {
        // The config default is read only here, so ConfigManager must already exist. A later
        // config reload does not change the current global state.
        this.plugin = plugin;
        // Inicializa com o valor do config
        this.globalAtivo = plugin.getConfigManager().isPvpGlobalPadraoAtivado();
    }

    /**
     * Ativa o PvP Global no servidor.
     * Se configurado, ativa o PvP de todos os jogadores online.
     *
     * @param executor Quem executou o comando (pode ser null se for via console)
     */
    public void ativarGlobal(Player executor) {
        // Repeated activation only sends feedback, so the forcing and notifications below never
        // run twice. A null executor (console) gets no feedback.
        if (globalAtivo) {
            if (executor != null) {
                executor.sendMessage(plugin.getConfigManager().getMensagem("pvp-global-ja-ativo"));
            }
            return;
        }

        globalAtivo = true;
        ConfigManager cfg = plugin.getConfigManager();

        // Força o PvP em todos os jogadores online
        if (cfg.isForcarPvpAoEntrar()) {
            // Only players whose data is loaded are forced. Players still loading get this from
            // PlayerManager if global is still on when their load finishes.
            for (Player p : Bukkit.getOnlinePlayers()) {
                PlayerData dados = plugin.getPlayerManager().getDados(p);
                if (dados != null) {
                    dados.setPvpAtivado(true);
                }
            }
        }

        // Notifica todos os jogadores
        String mensagem = cfg.getMensagem("pvp-global-ativado");
        // The chat message is built once and shared by every player. Title and subtitle are
        // re-read per player.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(mensagem);

            // Envia título de alerta
            if (cfg.isNotificarEntradaTitulo()) {
                String titulo = cfg.getConfig()
                        .getString("mensagens.pvp-global-entrada-titulo", "&c&l⚔ PVP GLOBAL ATIVO");
                String subtitulo = cfg.getConfig()
                        .getString("mensagens.pvp-global-entrada-subtitulo", "&eTome cuidado!");

                Title title = Title.title(
                        LegacyComponentSerializer.legacyAmpersand().deserialize(titulo),
                        LegacyComponentSerializer.legacyAmpersand().deserialize(subtitulo),
                        Title.Times.times(Ticks.duration(10), Ticks.duration(70), Ticks.duration(20))
                );
                p.showTitle(title);
            }

            // Action bar
            if (cfg.isNotificarEntradaActionbar()) {
                p.sendActionBar(LegacyComponentSerializer.legacyAmpersand()
                        .deserialize("&c⚠ PVP GLOBAL ATIVO!"));
            }
        }

        if (cfg.isDebug()) {
            plugin.getLogger().info("[DEBUG] PVP Global ativado por: "
                    + (executor != null ? executor.getName() : "CONSOLE"));
        }
    }

    /**
     * Desativa o PvP Global no servidor.
     * NÃO desativa o PvP individual dos jogadores - apenas o modo global.
     *
     * @param executor Quem executou o comando (pode ser null se via console)
     */
    public void desativarGlobal(Player executor) {
        if (!globalAtivo) {
            if (executor != null) {
                executor.sendMessage(plugin.getConfigManager().getMensagem("pvp-global-ja-inativo"));
            }
            return;
        }

        // Individual PvP flags forced on at activation stay on after this.
        globalAtivo = false;
        String mensagem = plugin.getConfigManager().getMensagem("pvp-global-desativado");

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(mensagem);
        }

        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("[DEBUG] PVP Global desativado por: "
                    + (executor != null ? executor.getName() : "CONSOLE"));
        }
    }

    /**
     * Verifica se o PvP Global está ativo.
     *
     * @return true se o modo PvP Global está habilitado
     */
    public boolean isGlobalAtivo() {
        return globalAtivo;
    }

    /**
     * Define o estado do PvP Global sem notificar os jogadores.
     *
     * @param ativo true para ativar, false para desativar
     */
    public void setGlobalAtivo(boolean ativo) {
        // Skips the notifications, the debug log and the forcing of individual PvP that
        // ativarGlobal does.
        this.globalAtivo = ativo;
    }
}
