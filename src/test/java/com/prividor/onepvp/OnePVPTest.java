/*
 * Covers the plugin's life cycle: a first start with no config, player data across a restart, join
 * and quit handling, auto-save timing, /onepvp reload and info, and tab completion. Most tests go
 * through iniciar, but the first builds the server directly so no config file exists beforehand.
 * salvo reads a player's row back through the storage ranking, which shows what reached the
 * database apart from the loaded data.
 */
package com.prividor.onepvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividor.onepvp.models.PlayerData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import substituto.Servidor;

/** Start and stop, join and quit, auto-save, /onepvp and tab completion. */
class OnePVPTest extends TesteBase {

    @Test
    void iniciaSemConfigEscreveAPadraoCriaOBancoEAssociaOsComandos() throws Exception {
        // No tick runs, so the update check against the real API never starts.
        servidor = new Servidor(pasta.toFile());
        // No config.yml was written, so the plugin has to create its default one.
        servidor.iniciar(PLUGIN);

        Path dados = pasta.resolve("plugins/OnePVP");
        // The written file must match the bundled config.yml exactly.
        assertEquals(Files.readString(PLUGIN.toPath().resolve("config.yml")), Files.readString(dados.resolve("config.yml")));
        assertTrue(Files.exists(dados.resolve("onepvp_data.db")));
        // Every listed command must have an executor bound.
        for (String nome : List.of("pvp", "pvpglobal", "clan", "aposta", "rank", "onepvp")) {
            assertNotNull(plugin().getCommand(nome).getExecutor(), nome);
        }
    }

    @Test
    void dadosDoJogadorSobrevivemAoReinicio() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        // One 20-damage hit kills Bia.
        linha("Ana /pvp on", "Bia /pvp on", "hit Ana Bia 20");
        reiniciar();
        entrar("Ana", "Bia");

        PlayerData ana = dados("Ana");
        // Ana has 1 kill, 1000 + 25 = 1025 ELO, 10 XP and PvP still on after the restart.
        assertEquals(List.of(1, 0, 1025, 10, true),
                List.of(ana.getKills(), ana.getDeaths(), ana.getElo(), ana.getXp(), ana.isPvpAtivado()));
        // Bia loses the same amount: 1000 − 25 = 975.
        assertEquals(List.of(1, 975), List.of(dados("Bia").getDeaths(), dados("Bia").getElo()));
        assertTrue(mensagens("Ana").contains("Seu PvP está: ✔ ATIVO"));
    }

    @Test
    void entradaMostraStatusEProtecaoDeNovato() throws Exception {
        // Turns novice protection back on at 300 seconds, after the base set it to 0.
        iniciar("protecao-novo-jogador: 0", "protecao-novo-jogador: 300");
        entrar("Ana");

        String recebido = mensagens("Ana");
        assertTrue(recebido.contains("Seu PvP está: ✘ INATIVO"), recebido);
        assertTrue(recebido.contains("Proteção de novato ativa por mais 300s."), recebido);
    }

    @Test
    void saidaSalvaDescarregaEPuneQuemSaiEmCombate() throws Exception {
        iniciar();
        entrar("Ana", "Bia", "Caio");
        // Bia quits right after being hit, so she is in combat, while Caio quits without a fight.
        linha("Ana /pvp on", "Bia /pvp on", "hit Ana Bia 1", "quit Bia", "quit Caio");
        avancar(1);

        // Only Ana is still loaded.
        assertEquals(1, plugin().getPlayerManager().getTotalCacheados());
        // Leaving during combat is stored as a death with the −25 ELO of a kill (975), while Caio
        // keeps 0 deaths and 1000.
        assertEquals(List.of(1, 975), List.of(salvo("Bia").getDeaths(), salvo("Bia").getElo()));
        assertEquals(List.of(0, 1000), List.of(salvo("Caio").getDeaths(), salvo("Caio").getElo()));
    }

    @Test
    void autoSaveGravaOsJogadoresCarregados() throws Exception {
        iniciar("auto-save-interval: 300", "auto-save-interval: 1");
        entrar("Ana", "Bia");
        linha("Ana /pvp on", "Bia /pvp on", "hit Ana Bia 20");

        // The first save is 20 ticks after the start; starting and joining took 3.
        avancar(16);
        // 3 + 16 = 19 ticks, one short of the first save.
        assertEquals(0, salvo("Ana").getKills());
        avancar(1);
        // At tick 20 the kill is written to the database.
        assertEquals(1, salvo("Ana").getKills());
    }

    @Test
    void reloadLeOConfigEditadoEInfoExigePermissao() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        linha("op Ana");
        Path config = pasta.resolve("plugins/OnePVP/config.yml");
        // The file is edited after the start, so only a reload can pick up the new text.
        Files.writeString(config, Files.readString(config).replace("Seu PvP foi &lATIVADO&a!", "PvP ligado!"));

        // Bia is not op, so she is refused.
        assertTrue(comando("Bia", "/onepvp reload").contains("Você não tem permissão!"));
        assertTrue(comando("Ana", "/onepvp reload").contains("Plugin recarregado"));
        // The new message shows the reload read the edited file.
        assertTrue(comando("Ana", "/pvp on").endsWith("PvP ligado!"));
        String info = comando("Ana", "/onepvp info");
        // Two players are loaded and global PvP was never turned on.
        assertTrue(info.contains("Jogadores carregados: 2") && info.contains("PVP Global: INATIVO"), info);
    }

    @Test
    void completaCadaComando() throws Exception {
        iniciar();
        entrar("Ana", "Bia");

        assertEquals(List.of("on", "off", "status", "info"), completar("pvp "));
        // Player names are filtered by the typed start, so "b" completes to Bia.
        assertEquals(List.of("Bia"), completar("pvp info b"));
        assertEquals(List.of("on", "off", "status"), completar("pvpglobal "));
        assertEquals(List.of("criar", "info", "sair", "convidar", "aceitar", "expulsar", "dissolver", "lista"),
                completar("cla "));
        // Subcommands come first, then online players other than Ana, the one typing.
        assertEquals(List.of("aceitar", "cancelar", "Bia"), completar("aposta "));
        assertEquals(List.of("kills", "elo", "kdr", "xp"), completar("ranking "));
        assertEquals(List.of("reload", "version", "info", "update"), completar("onepvp "));
    }

    private List<String> completar(String linha) {
        // Completes the line as if Ana typed it.
        return servidor.completar(servidor.jogador("Ana"), linha);
    }
}
