/*
 * Checks /pvp, /pvpglobal, hits, kills, /rank and chat through console lines. A "hit" line names
 * the attacker, then the victim, then the damage, and health starts at 20. Each test reads the
 * replies, the health on the server player and the plugin's player data to show whether a hit was
 * blocked, tagged as combat or scored.
 */
package com.prividor.onepvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /pvp, /pvpglobal, hits and deaths, /rank and chat. */
class PvpTest extends TesteBase {

    @Test
    void pvpAlternaLigaDesligaEMostra() throws Exception {
        iniciar();
        entrar("Ana", "Bia");

        // /pvp with no argument switches the state, first to on and then back to off.
        assertTrue(comando("Ana", "/pvp").endsWith("Seu PvP foi ATIVADO!"));
        assertTrue(comando("Ana", "/pvp on").endsWith("Seu PvP já está ativo!"));
        assertTrue(comando("Ana", "/pvp status").endsWith("Seu PvP está: ✔ ATIVO"));
        assertTrue(comando("Ana", "/pvp").endsWith("Seu PvP foi DESATIVADO!"));
        assertTrue(comando("Ana", "/pvp off").endsWith("Seu PvP já está desativado!"));
        assertTrue(comando("Ana", "/pvp info Bia").endsWith(
                "Jogador: Bia | PvP: OFF | Kills: 0 | Mortes: 0 | KDR: 0.0 | ELO: 1000"));
        assertTrue(comando("Ana", "/pvp info Zeca").endsWith("Jogador não encontrado!"));
    }

    @Test
    void pvpOffRecusadoNoGlobalEEmCombate() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        linha("op Ana", "Ana /pvpglobal on");
        // While global PvP is on, turning your own PvP off is refused.
        assertTrue(comando("Bia", "/pvp off").endsWith("enquanto o PvP Global estiver ativo!"));

        linha("Ana /pvpglobal off", "hit Ana Bia 1");
        // The hit tags Bia as in combat, and the reply may give either 14 or 15 seconds left; (?s)
        // lets .* match across line breaks.
        assertTrue(comando("Bia", "/pvp off").matches("(?s).*Você está em combate! Aguarde 1[45]s\\."));
        // The refused off leaves her PvP on.
        assertTrue(dados("Bia").isPvpAtivado());
    }

    @Test
    void pvpGlobalExigePermissaoForcaPvpEAvisaTodos() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        assertTrue(comando("Bia", "/pvpglobal").endsWith("Você não tem permissão para usar este comando!"));
        // Bia's refused toggle leaves global PvP off.
        assertFalse(plugin().getPvpGlobalManager().isGlobalAtivo());

        linha("op Ana");
        comando("Ana", "/pvpglobal");
        // Bia receives exactly three things, in order: the chat broadcast, the title and the
        // action bar.
        assertEquals(List.of("[OnePVP] ⚔ PVP GLOBAL ATIVADO! Todos podem se atacar.",
                "título: ⚔ PVP GLOBAL ATIVO / Tome cuidado!", "barra: ⚠ PVP GLOBAL ATIVO!"),
                servidor.jogador("Bia").getRecebidas());
        // Turning global PvP on also switches Bia's own PvP on.
        assertTrue(dados("Bia").isPvpAtivado());
        assertTrue(comando("Ana", "/pvpglobal on").endsWith("O PvP Global já está ativo!"));
        assertTrue(comando("Ana", "/pvpglobal status").endsWith("PVP Global: ATIVO"));

        comando("Ana", "/pvpglobal");
        assertTrue(mensagens("Bia").contains("PVP GLOBAL DESATIVADO!"));
        assertTrue(comando("Ana", "/pvpglobal off").endsWith("O PvP Global já está desativado!"));
    }

    @Test
    void golpeRecusadoComPvpDesligadoOuEntreColegasDeCla() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        limpar();
        // Neither player has PvP on.
        linha("hit Ana Bia 5");
        assertTrue(mensagens("Ana").endsWith("Você não pode atacar Bia! PVP desativado."));
        // Health stays at 20, so the blocked hit did no damage.
        assertEquals(20.0, servidor.jogador("Bia").getHealth());

        linha("Ana /pvp on", "Bia /pvp on");
        lobos();
        linha("hit Ana Bia 5");
        assertEquals(20.0, servidor.jogador("Bia").getHealth());
        // A hit between clanmates is blocked and also leaves no combat tag.
        assertFalse(dados("Bia").isEmCombate());
    }

    @Test
    void golpeRecusadoNaProtecaoDeNovato() throws Exception {
        iniciar("protecao-novo-jogador: 0", "protecao-novo-jogador: 300");
        entrar("Ana", "Bia");
        linha("Ana /pvp on", "Bia /pvp on");
        limpar();
        linha("hit Ana Bia 5");

        // Both players have PvP on, so only the 300-second novice protection blocks the hit.
        assertTrue(mensagens("Ana").endsWith("Bia está protegido como novato!"));
        assertEquals(20.0, servidor.jogador("Bia").getHealth());
    }

    @Test
    void golpePermitidoMarcaCombateEMostraVida() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        // Ana's PvP is off, but an op holds onepvp.pvp.bypass.
        linha("op Ana");
        limpar();
        linha("hit Ana Bia 5");

        // 20 − 5 = 15 health.
        assertEquals(15.0, servidor.jogador("Bia").getHealth());
        assertTrue(dados("Ana").isEmCombate() && dados("Bia").isEmCombate());
        // The attacker sees the victim's health and its share: 15 / 20 = 75%.
        assertTrue(mensagens("Ana").endsWith("Bia: 15.0❤ (75%)"), mensagens("Ana"));
        assertTrue(mensagens("Bia").endsWith("Você entrou em combate!"));
    }

    @Test
    void mortePontuaAssassinoEVitima() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        // Two hits of 12 add up to 24, which is past 20 health, so the second hit kills.
        linha("Ana /pvp on", "Bia /pvp on", "hit Ana Bia 12", "hit Ana Bia 12");

        // The kill also ends Ana's combat tag.
        assertEquals(List.of(1, 1025, 10, false),
                List.of(dados("Ana").getKills(), dados("Ana").getElo(), dados("Ana").getXp(), dados("Ana").isEmCombate()));
        assertEquals(List.of(1, 975, 0), List.of(dados("Bia").getDeaths(), dados("Bia").getElo(), dados("Bia").getKills()));
        assertTrue(mensagens("Ana").endsWith("+10 XP | +25 ELO (Kill: Bia)"));
        // Bia is back at full health after dying.
        assertEquals(20.0, servidor.jogador("Bia").getHealth());
    }

    @Test
    void rankPorTipoEPagina() throws Exception {
        // One entry per page, so each page shows a single rank.
        iniciar("itens-por-pagina: 10", "itens-por-pagina: 1");
        entrar("Ana", "Bia");
        // Both leave, so their rows come from storage, and then Caio joins to read the rankings.
        linha("Ana /pvp on", "Bia /pvp on", "hit Ana Bia 20", "quit Ana", "quit Bia");
        avancar(1);
        entrar("Caio");

        String kills = comando("Caio", "/rank");
        // Kills is the default type, shown on page 1 with a pointer to page 2.
        assertTrue(kills.contains("💀 Ranking Kills | Página 1") && kills.contains("🥇 Ana - 1 kills")
                && kills.endsWith("Use /rank kills 2 para a próxima página."), kills);
        // ELO order is Ana 1025, Caio 1000, Bia 975, so page 2 holds Caio in second place.
        assertTrue(comando("Caio", "/rank elo 2").contains("🥈 Caio - 1000 ELO"));
        // One kill and no deaths gives 1.0, so zero deaths does not break the ratio.
        assertTrue(comando("Caio", "/rank kdr").contains("🥇 Ana - 1.0 KDR"));
        assertTrue(comando("Caio", "/rank xp").contains("🥇 Ana - 10 XP"));
        // Three players cannot fill page 9.
        assertTrue(comando("Caio", "/rank elo 9").contains("Nenhum dado nesta página."));
        assertTrue(comando("Caio", "/rank mortes").endsWith("Tipo inválido! Use: kills, elo, kdr ou xp"));
    }

    @Test
    void chatDoClaSoParaOsColegasEOutrosComTag() throws Exception {
        iniciar();
        entrar("Ana", "Bia", "Caio");
        lobos();
        limpar();
        // A message that starts with "!" goes to the clan, with the "!" removed.
        linha("Ana say !oi time");

        assertEquals("[CLÃ] [LB] Ana: oi time", mensagens("Bia"));
        assertEquals("[CLÃ] [LB] Ana: oi time", mensagens("Ana"));
        // Caio is outside the clan and receives nothing.
        assertEquals("", mensagens("Caio"));

        linha("Ana say ola", "Caio say oi");
        // In normal chat, others see Ana's clan tag before her name, and Caio, who has no clan,
        // has none.
        assertEquals("[LB] <Ana> ola\n<Caio> oi", mensagens("Caio"));
    }
}
