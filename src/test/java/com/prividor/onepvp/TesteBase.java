package com.prividor.onepvp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividor.onepvp.models.PlayerData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import substituto.ApiVersoes;
import substituto.Jogador;
import substituto.Servidor;

/**
 * Runs the plugin, as built in target/classes, on the stand-in server in a fresh folder, with
 * novice protection off and the update check pointed at the version-list stand-in.
 */
abstract class TesteBase {

    static final File PLUGIN = new File("target/classes");

    @TempDir
    Path pasta;
    Servidor servidor;
    ApiVersoes api;

    /** The version-list stand-in, listing this one version as the newest. */
    void apiComVersao(String versao) throws IOException {
        Path arquivo = pasta.resolve("versoes.json");
        Files.writeString(arquivo, "{\"AntFvWBZ\": [{\"version_number\": \"" + versao + "\"}]}");
        api = new ApiVersoes(0, arquivo);
    }

    /** Writes config.yml, with each (text, new text) pair of trocas applied, and starts. */
    void iniciar(String... trocas) throws Exception {
        if (api == null) apiComVersao("1.0.0");
        String config = Files.readString(PLUGIN.toPath().resolve("config.yml"))
                .replace("protecao-novo-jogador: 300", "protecao-novo-jogador: 0")
                .replace("https://api.modrinth.com", api.getEndereco());
        for (int i = 0; i < trocas.length; i += 2) {
            assertTrue(config.contains(trocas[i]), trocas[i]);
            config = config.replace(trocas[i], trocas[i + 1]);
        }
        Path arquivo = pasta.resolve("plugins/OnePVP/config.yml");
        Files.createDirectories(arquivo.getParent());
        Files.writeString(arquivo, config);
        ligar();
    }

    void ligar() throws Exception {
        servidor = new Servidor(pasta.toFile());
        servidor.iniciar(PLUGIN);
        avancar(1);
    }

    void reiniciar() throws Exception {
        servidor.parar();
        ligar();
    }

    @AfterEach
    void desligar() {
        if (servidor != null) servidor.parar();
        if (api != null) api.parar();
    }

    void avancar(long ticks) {
        servidor.getScheduler().avancar(ticks);
    }

    /** The players join and their data finishes loading. */
    void entrar(String... nomes) {
        for (String nome : nomes) servidor.entrar(nome);
        avancar(2);
    }

    /** Lines as typed at the stand-in's console. */
    void linha(String... linhas) {
        for (String texto : linhas) servidor.executarLinha(texto);
    }

    /** Ana leads Lobos, with Bia as a member. */
    void lobos() {
        linha("Ana /clan criar Lobos lb", "Ana /clan convidar Bia", "Bia /clan aceitar");
    }

    String mensagens(String nome) {
        return String.join("\n", servidor.jogador(nome).getRecebidas());
    }

    void limpar() {
        servidor.getOnlinePlayers().forEach(p -> ((Jogador) p).getRecebidas().clear());
    }

    /** What the player is sent for this command of theirs. */
    String comando(String nome, String comando) {
        limpar();
        linha(nome + " " + comando);
        return mensagens(nome);
    }

    OnePVP plugin() {
        return OnePVP.getInstance();
    }

    PlayerData dados(String nome) {
        return plugin().getPlayerManager().getDados(servidor.jogador(nome));
    }

    /** The player's row as it is in the database. */
    PlayerData salvo(String nome) {
        return plugin().getStorage().getRanking("kills", 100).stream()
                .filter(d -> d.getNome().equals(nome)).findFirst().orElseThrow();
    }
}
