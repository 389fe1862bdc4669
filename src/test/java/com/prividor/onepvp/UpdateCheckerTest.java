/*
 * Points the update check at a local version list that serves a chosen newest version. It then
 * checks what an admin sees through /onepvp version, through /onepvp update and when joining. It
 * also checks that the plugin still starts and works when the list cannot be reached. The plugin's
 * own version is 1.0.0, as the version reply shows.
 */
package com.prividor.onepvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** The update check against the version-list stand-in: /onepvp version and update, the join notice. */
class UpdateCheckerTest extends TesteBase {

    @Test
    void versaoNovaApareceNoVersionNoUpdateENaEntradaDoAdmin() throws Exception {
        // Parts are compared as numbers, so 1.10.0 against 1.0.0 is settled at the second part, 10
        // > 0.
        apiComVersao("1.10.0");
        iniciar();
        entrar("Ana", "Bia");
        linha("op Ana");

        // The check run at start-up has already finished, so the version reply includes the
        // notice.
        assertTrue(comando("Ana", "/onepvp version").endsWith("OnePVP v1.0.0\nAutores: Prividor\n"
                + "Modrinth: https://modrinth.com/project/AntFvWBZ\n[OnePVP] Atualização disponível: v1.10.0\n"
                + "Download: https://modrinth.com/project/AntFvWBZ"));

        assertTrue(comando("Ana", "/onepvp update").endsWith("Verificando atualizações..."));
        avancar(59);
        // After 59 ticks only the "checking" line is there.
        assertTrue(mensagens("Ana").endsWith("Verificando atualizações..."));
        avancar(1);
        // The result arrives on tick 60.
        assertTrue(mensagens("Ana").endsWith("Nova versão disponível: v1.10.0\nhttps://modrinth.com/project/AntFvWBZ"));

        // After joining again, only the op gets the notice.
        linha("quit Ana", "quit Bia", "join Ana", "join Bia");
        assertTrue(mensagens("Ana").endsWith("Atualização disponível: v1.10.0\nDownload: https://modrinth.com/project/AntFvWBZ"));
        assertEquals("", mensagens("Bia"));
    }

    @Test
    void mesmaVersaoNaoAvisa() throws Exception {
        apiComVersao("1.0.0");
        iniciar();
        entrar("Ana");
        linha("op Ana");

        // The same version counts as no update.
        assertFalse(comando("Ana", "/onepvp version").contains("Atualização"));
        comando("Ana", "/onepvp update");
        avancar(60);
        assertTrue(mensagens("Ana").endsWith("OnePVP está atualizado!"));
    }

    @Test
    void apiForaDoArIniciaMesmoAssimComUmAviso() throws Exception {
        apiComVersao("1.1.0");
        // The list is stopped before the start, so the request fails.
        api.parar();
        List<LogRecord> avisos = new CopyOnWriteArrayList<>();
        // Collects WARNING records from the "OnePVP" logger.
        Handler captura = new Handler() {
            @Override public void publish(LogRecord registro) {
                if (registro.getLevel() == Level.WARNING) avisos.add(registro);
            }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger.getLogger("OnePVP").addHandler(captura);
        try {
            iniciar();
            entrar("Ana");
            // The failed check logs exactly one warning.
            assertEquals(1, avisos.size());
            assertTrue(avisos.get(0).getMessage().startsWith("[OnePVP] Não foi possível verificar atualizações"));
            assertFalse(plugin().getUpdateChecker().isUpdateAvailable());
            // The plugin keeps working after the failed check.
            assertTrue(comando("Ana", "/pvp").endsWith("Seu PvP foi ATIVADO!"));
        } finally {
            Logger.getLogger("OnePVP").removeHandler(captura);
            // Set to null so desligar does not stop the list a second time.
            api = null;
        }
    }
}
