/*
 * Exercises /clan through console lines and checks both the replies and the clan manager's state,
 * with players looked up by UUID. The base lobos() sets up Ana as leader of Lobos and Bia as a
 * member. Clans are looked up by their lower-case name, while replies show the name as typed.
 * Tests that call reiniciar stop and start the server again to show what the plugin keeps across a
 * restart.
 */
package com.prividor.onepvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** /clan: create, invite and accept, info and list, leave and kick, dissolve, and restarts. */
class ClanTest extends TesteBase {

    private String claDe(String nome) {
        // Returns the player's clan key, or null when the player has no clan, as the assertNull
        // checks show.
        return plugin().getClanManager().getClanDoJogador(uuid(nome));
    }

    private UUID uuid(String nome) {
        return servidor.jogador(nome).getUniqueId();
    }

    @Test
    void criarValidaNomeETagEUmClaPorJogador() throws Exception {
        iniciar();
        entrar("Ana", "Bia");

        for (String invalido : new String[] {"Lo lb", "Lo-bos lb", "Lobos l_b"}) {
            // Each input gets the tag-rule reply, and the input is passed as the assertion message
            // so a failure names it.
            assertTrue(comando("Ana", "/clan criar " + invalido).endsWith("Tag: 2 a 5 letras ou números."), invalido);
        }
        assertTrue(comando("Ana", "/clan criar Lobos lb").endsWith("Clã Lobos [LB] criado com sucesso!"));
        // The tag is given in lower case and stored in upper case ("lb" becomes "LB"), and the
        // clan is found under "lobos".
        assertEquals("LB", plugin().getClanManager().getClan("lobos").getTag());
        assertTrue(comando("Ana", "/clan criar Ursos us").endsWith("Você já está em um clã!"));
        // The name clash ignores case, because "LOBOS" is refused while "Lobos" exists.
        assertTrue(comando("Bia", "/clan criar LOBOS lb").endsWith("Já existe um clã com esse nome!"));
    }

    @Test
    void convidarSoPeloLiderEAceitarAvisaOsMembros() throws Exception {
        iniciar();
        entrar("Ana", "Bia", "Caio");
        lobos();

        // After lobos() ends, the leader's last message is Bia's join notice.
        assertTrue(mensagens("Ana").endsWith("Bia entrou no clã!"));
        assertEquals("lobos", claDe("Bia"));
        // Being a member is not enough to invite.
        assertTrue(comando("Bia", "/clan convidar Caio").endsWith("Apenas o líder pode convidar!"));
        assertTrue(comando("Ana", "/clan convidar Bia").endsWith("Bia já está em um clã!"));
        // Caio was never invited, so his accept finds nothing and he stays without a clan.
        assertTrue(comando("Caio", "/clan aceitar").endsWith("Nenhum convite pendente!"));
        assertNull(claDe("Caio"));
    }

    @Test
    void infoELista() throws Exception {
        iniciar();
        entrar("Ana", "Bia", "Caio");
        lobos();

        String info = comando("Caio", "/clan info lobos");
        // Covers the header, level 1 with 0 XP, 2 of 20 members and the leader line, while the
        // member names are checked with contains.
        assertTrue(info.startsWith("=== Lobos [LB] ===\nNível: 1 | XP: 0\nMembros: 2/20\nLíder: Ana\nMembros: "), info);
        assertTrue(info.contains("Ana") && info.contains("Bia"));
        // With no name given, info shows the caller's own clan.
        assertTrue(comando("Bia", "/clan info").startsWith("=== Lobos [LB] ==="));
        assertTrue(comando("Caio", "/clan info").endsWith("Você não está em um clã!"));
        assertTrue(comando("Caio", "/clan info Ursos").endsWith("Clã não encontrado!"));
        // Exact match for a single clan, showing its numbering and field order.
        assertEquals("=== Clãs Ativos (1) ===\n1. Lobos [LB] | Membros: 2 | Nível: 1", comando("Caio", "/clan lista"));
    }

    @Test
    void sairRecusadoAoLiderEExpulsarSoPeloLider() throws Exception {
        iniciar();
        entrar("Ana", "Bia", "Caio");
        lobos();
        linha("Ana /clan convidar Caio", "Caio /clan aceitar");

        // The leader's leave is refused, and the reply continues past this text, hence contains.
        assertTrue(comando("Ana", "/clan sair").contains("Você é o líder!"));
        assertTrue(comando("Bia", "/clan sair").endsWith("Bia saiu do clã!"));
        // The members who stay are told when someone leaves.
        assertTrue(mensagens("Ana").endsWith("Bia saiu do clã!"));
        assertNull(claDe("Bia"));

        assertTrue(comando("Caio", "/clan expulsar Ana").endsWith("Apenas o líder pode expulsar!"));
        assertTrue(comando("Ana", "/clan expulsar Caio").endsWith("Caio foi expulso do clã!"));
        assertTrue(mensagens("Caio").endsWith("Você foi expulso do clã Lobos"));
        // Three members minus Bia, who left, and Caio, who was kicked, leaves 1.
        assertEquals(1, plugin().getClanManager().getClan("lobos").getTotalMembros());
    }

    @Test
    void expulsarQuemEDeOutroClaNaoMexeNele() throws Exception {
        iniciar();
        entrar("Ana", "Bia", "Caio", "Dani");
        lobos();
        linha("Caio /clan criar Ursos us", "Caio /clan convidar Dani", "Dani /clan aceitar");

        // Kicking someone from another clan sends no reply to Ana and nothing to Dani.
        assertEquals("", comando("Ana", "/clan expulsar Dani"));
        assertEquals("", mensagens("Dani"));
        assertEquals("ursos", claDe("Dani"));
        // Both the player-to-clan link and the Ursos member list still hold Dani.
        assertTrue(plugin().getClanManager().getClan("ursos").temMembro(uuid("Dani")));
    }

    @Test
    void dissolverAvisaOsMembrosEOClaNaoVoltaAposReinicio() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        lobos();

        assertTrue(comando("Bia", "/clan dissolver").endsWith("Apenas o líder pode dissolver o clã!"));
        comando("Ana", "/clan dissolver");
        assertTrue(mensagens("Bia").endsWith("O clã Lobos foi dissolvido!"));
        // The leader gets the dissolve notice as well as the members.
        assertTrue(mensagens("Ana").endsWith("O clã Lobos foi dissolvido!"));
        assertNull(claDe("Bia"));

        // After a restart the dissolved clan is not loaded again, even when asked for as "Lobos".
        reiniciar();
        entrar("Ana", "Bia");
        assertFalse(plugin().getClanManager().existeClan("Lobos"));
        assertNull(claDe("Bia"));
    }

    @Test
    void claEMembrosSobrevivemAoReinicio() throws Exception {
        iniciar();
        entrar("Ana", "Bia");
        lobos();

        // Members and the leader role come back from storage after the restart.
        reiniciar();
        entrar("Ana", "Bia");
        assertEquals("lobos", claDe("Bia"));
        assertTrue(plugin().getClanManager().getClan("lobos").isLider(uuid("Ana")));
        // The reloaded clan still has 2 of 20 members, with Ana as leader.
        assertTrue(comando("Bia", "/clan info").contains("Membros: 2/20\nLíder: Ana"));
    }
}
