package com.prividor.onepvp.updater;

import com.google.gson.JsonParser;
import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.managers.ConfigManager;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Verificador de atualizações.
 * Consulta no Modrinth a versão mais recente do projeto e avisa os administradores.
 */
public class UpdateChecker implements Listener {

    private static final String PROJETO_ID = "AntFvWBZ";

    private final OnePVP plugin;

    // Written by the asynchronous check and read on the main thread.
    private volatile boolean updateAvailable;
    private volatile String latestVersion;

    public UpdateChecker(OnePVP plugin) {
        this.plugin = plugin;
    }

    // ============================================================
    // VERIFICAÇÃO
    // ============================================================

    /**
     * Consulta a lista de versões fora da thread principal. A API responde a mais nova primeiro.
     * Se a consulta falhar, o estado anterior é mantido.
     */
    public void checkForUpdates() {
        // The base address comes from the config so a test server can stand in for Modrinth.
        String api = plugin.getConfigManager().getConfig()
                .getString("atualizacoes.api-url", "https://api.modrinth.com");
        String versaoAtual = plugin.getDescription().getVersion();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpRequest pedido = HttpRequest.newBuilder(
                        URI.create(api + "/v2/project/" + PROJETO_ID + "/version")).build();
                HttpResponse<String> resposta = HttpClient.newHttpClient()
                        .send(pedido, HttpResponse.BodyHandlers.ofString());
                if (resposta.statusCode() != 200) {
                    throw new IOException("HTTP " + resposta.statusCode());
                }

                String ultima = JsonParser.parseString(resposta.body()).getAsJsonArray()
                        .get(0).getAsJsonObject().get("version_number").getAsString();
                boolean disponivel = compararVersoes(ultima, versaoAtual) > 0;

                latestVersion = ultima;
                updateAvailable = disponivel;
                if (disponivel) {
                    plugin.getLogger().info("[OnePVP] Nova versão disponível: v" + ultima + " - " + getProjectUrl());
                }
            } catch (IOException | InterruptedException | RuntimeException e) {
                plugin.getLogger().warning("[OnePVP] Não foi possível verificar atualizações: " + e);
            }
        });
    }

    /**
     * Compara versões número a número ("1.10.0" é maior que "1.9.2"); uma parte que falta vale 0.
     */
    private static int compararVersoes(String a, String b) {
        String[] partesA = a.split("\\.");
        String[] partesB = b.split("\\.");
        for (int i = 0; i < Math.max(partesA.length, partesB.length); i++) {
            int diferenca = Integer.compare(numero(partesA, i), numero(partesB, i));
            if (diferenca != 0) return diferenca;
        }
        return 0;
    }

    private static int numero(String[] partes, int indice) {
        // Only the leading digits count, so "0-beta" reads as 0.
        String digitos = indice < partes.length ? partes[indice].replaceFirst("\\D.*", "") : "";
        return digitos.isEmpty() ? 0 : Integer.parseInt(digitos);
    }

    // ============================================================
    // AVISO NA ENTRADA
    // ============================================================

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (updateAvailable && player.hasPermission("onepvp.admin")) {
            ConfigManager cfg = plugin.getConfigManager();
            player.sendMessage(cfg.colorize(cfg.getPrefix() + "&eAtualização disponível: &av" + latestVersion));
            player.sendMessage(cfg.colorize("&7Download: &b" + getProjectUrl()));
        }
    }

    // ============================================================
    // GETTERS
    // ============================================================

    public boolean isUpdateAvailable() { return updateAvailable; }
    public String getLatestVersion() { return latestVersion; }
    public String getProjectUrl() { return "https://modrinth.com/project/" + PROJETO_ID; }
}
