/*
 * Drives /aposta through console lines and checks three things: the text each player is sent, XP
 * balances, and whether the bet manager counts a player as betting. Each test starts from
 * duelistas, which puts Ana and Bia online with PvP on and 100 XP each, so every XP figure below
 * is worked out from that base. comando clears all inboxes before running, so replies are checked
 * by their ending alone.
 */
package com.prividor.onepvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /aposta: XP bets between two players. */
class ApostaTest extends TesteBase {

    /** Ana and Bia online with PvP on and 100 XP each. */
    private void duelistas(String... trocas) throws Exception {
        // trocas are (text, new text) pairs for config.yml, and iniciar fails if an old text is
        // not found.
        iniciar(trocas);
        entrar("Ana", "Bia");
        linha("Ana /pvp on", "Bia /pvp on");
        // Setting XP after the join fixes the starting balance at 100, whatever was loaded for the
        // player.
        dados("Ana").setXp(100);
        dados("Bia").setXp(100);
    }

    private boolean emAposta(String nome) {
        // Reads the plugin's own bet state by UUID, not any message, so it also shows a bet that
        // ended silently.
        return plugin().getApostaManager().estaEmAposta(servidor.jogador(nome).getUniqueId());
    }

    @Test
    void desafioExigePvpXpEValorValido() throws Exception {
        duelistas();
        // Caio never runs /pvp on, so the first two checks cover the target and then the
        // challenger lacking PvP.
        entrar("Caio");
        assertTrue(comando("Ana", "/aposta Caio 10").endsWith("Caio não está com PVP ativo!"));
        assertTrue(comando("Caio", "/aposta Ana 10").endsWith("Ative seu PVP antes de apostar!"));
        // 4 and 501 sit one step outside the 5 to 500 range named in the reply.
        assertTrue(comando("Ana", "/aposta Bia 4").endsWith("XP inválido! Mínimo: 5 Máximo: 500"));
        assertTrue(comando("Ana", "/aposta Bia 501").endsWith("XP inválido! Mínimo: 5 Máximo: 500"));
        // A non-numeric amount gets the usage line, not the range error.
        assertTrue(comando("Ana", "/aposta Bia dez").endsWith("Uso: /aposta <jogador> <xp>"));
        dados("Bia").setXp(10);
        // Bia now has 10 XP, so a 20 XP bet fails on the opponent's balance, not the challenger's.
        assertTrue(comando("Ana", "/aposta Bia 20").endsWith("Bia não tem XP suficiente!"));

        // 10 XP equals Bia's whole balance and is still accepted, so an equal balance is enough.
        assertTrue(comando("Ana", "/aposta Bia 10").endsWith("Solicitação de aposta enviada para Bia! XP: 10"));
        assertTrue(mensagens("Bia").endsWith("Ana deseja apostar 10 XP! Use /aposta aceitar para aceitar!"));
    }

    @Test
    void aceitarIniciaAApostaEVencedorLevaOXp() throws Exception {
        duelistas();
        linha("Ana /aposta Bia 20");
        assertTrue(comando("Bia", "/aposta aceitar").endsWith("Aposta iniciada! Lute!"));
        assertTrue(emAposta("Ana") && emAposta("Bia"));

        // Clears the inboxes so the endings checked next come only from the fight.
        limpar();
        // One 20-damage hit from full health kills Ana, which makes Bia the winner.
        linha("hit Bia Ana 20");
        assertTrue(mensagens("Bia").endsWith("Você ganhou a aposta! +20 XP"));
        assertTrue(mensagens("Ana").endsWith("Você perdeu a aposta! -20 XP"));
        // Bia also gets the 10 XP of the kill.
        assertEquals(List.of(80, 130), List.of(dados("Ana").getXp(), dados("Bia").getXp()));
        assertFalse(emAposta("Ana") || emAposta("Bia"));
    }

    @Test
    void apostadorQueMataOutroJogadorContinuaNaAposta() throws Exception {
        duelistas();
        entrar("Caio");
        // Ana kills Caio, who is outside the bet, while her bet with Bia is running.
        linha("Caio /pvp on", "Ana /aposta Bia 20", "Bia /aposta aceitar", "hit Ana Caio 20");

        assertTrue(emAposta("Ana") && emAposta("Bia"));
        // Killing a third player leaves the bet open and only adds the kill XP: 100 + 10 = 110.
        assertEquals(110, dados("Ana").getXp());
        linha("hit Ana Bia 20");
        // Ana then kills Bia: 110 + 20 + 10 = 140 for Ana and 100 − 20 = 80 for Bia.
        assertEquals(List.of(140, 80), List.of(dados("Ana").getXp(), dados("Bia").getXp()));
    }

    @Test
    void segundoAceiteDeQuemJaEstaEmApostaRecusado() throws Exception {
        duelistas();
        entrar("Caio");
        linha("Caio /pvp on");
        dados("Caio").setXp(100);
        // Ana has sent requests to both Bia and Caio, and Bia accepts first.
        linha("Ana /aposta Bia 20", "Ana /aposta Caio 20", "Bia /aposta aceitar");

        // Caio's accept is refused because Ana is already in a bet.
        assertTrue(comando("Caio", "/aposta aceitar").endsWith("Um de vocês já está em uma aposta!"));
        assertFalse(emAposta("Caio"));
        linha("hit Ana Bia 20");
        // Only the Bia bet settles: Ana 100 + 20 + 10 = 130, Bia 80.
        assertEquals(List.of(130, 80), List.of(dados("Ana").getXp(), dados("Bia").getXp()));
    }

    @Test
    void pedidoExpiradoRecusadoNoAceitarERemovidoPelaLimpeza() throws Exception {
        // An acceptance time of 0 makes every request already expired when it is accepted.
        duelistas("tempo-aceitar: 60", "tempo-aceitar: 0");
        linha("Ana /aposta Bia 20");
        assertTrue(comando("Bia", "/aposta aceitar").endsWith("A aposta expirou!"));
        assertFalse(emAposta("Bia"));

        linha("Ana /aposta Bia 20");
        limpar();
        // The cleanup runs every 200 ticks; its message goes out on the main thread a tick later.
        avancar(201);
        // The challenger gets the expiry notice.
        assertTrue(mensagens("Ana").endsWith("Sua aposta expirou!"));
        // The cleanup dropped the request, so Bia now hears there is nothing pending instead of
        // that it expired.
        assertTrue(comando("Bia", "/aposta aceitar").endsWith("Você não tem apostas pendentes!"));
    }

    @Test
    void cancelarOuSairEncerraAApostaEAvisaOOponente() throws Exception {
        duelistas();
        linha("Ana /aposta Bia 20", "Bia /aposta aceitar");
        assertTrue(comando("Ana", "/aposta cancelar").endsWith("Aposta cancelada!"));
        // Cancelling sends the opponent the same text as leaving the server.
        assertTrue(mensagens("Bia").endsWith("Seu oponente saiu do servidor! Aposta cancelada."));
        assertFalse(emAposta("Ana") || emAposta("Bia"));

        linha("Ana /aposta Bia 20", "Bia /aposta aceitar");
        limpar();
        linha("quit Bia");
        assertTrue(mensagens("Ana").endsWith("Seu oponente saiu do servidor! Aposta cancelada."));
        assertFalse(emAposta("Ana"));
    }

    @Test
    void semArgumentosMostraAjuda() throws Exception {
        iniciar();
        entrar("Ana");
        // The help has several lines, so only its header is looked for.
        assertTrue(comando("Ana", "/aposta").contains("=== Sistema de Apostas ==="));
    }

    @Test
    void sistemaDesligadoAvisa() throws Exception {
        // Matching the section line together with the key limits the swap to the apostas block.
        iniciar("apostas:\n  ativado: true", "apostas:\n  ativado: false");
        entrar("Ana");
        // Bare /aposta reports the system as off, so that check comes before the help.
        assertTrue(comando("Ana", "/aposta").endsWith("O sistema de apostas está desativado!"));
    }
}
