/*
 * Loads the plugin's config.yml into typed fields and serves them through getters, plus helpers
 * that turn &-coded text into section-coded strings or Adventure components. The constructor calls
 * reload, which re-reads the file, swaps in the new FileConfiguration and then copies each mapped
 * path into its field with a default. Cached getters therefore reflect the file as of the last
 * reload. Message lookups, getXpPorNivel and getConfig instead query the live FileConfiguration on
 * each call.
 */
package com.prividor.onepvp.managers;

import com.prividor.onepvp.OnePVP;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Gerenciador de configuração.
 * Lê, recarrega e fornece acesso a todos os valores do config.yml.
 */
public class ConfigManager {

    /**
     * Source of the FileConfiguration; reload calls reloadConfig and getConfig on it in that
     * order.
     */
    private final OnePVP plugin;
    /**
     * Replaced on each reload; the members that query it directly see the new file at once, while
     * cached fields change only through carregarConfigs.
     */
    private FileConfiguration config;

    // Prefixo cacheado
    private String prefix;

    // Geral
    private boolean debug;
    private int autoSaveInterval;

    // Storage
    private String storageTipo;
    private String sqliteArquivo;

    // PvP
    private boolean pvpPadraoAtivado;
    private boolean mostrarStatusAoEntrar;
    private boolean mostrarSaudeAoBater;
    private boolean ativarPorDano;
    private boolean punirLogoutCombate;
    /**
     * Passed to PlayerData.temProtecaoNovato both in podeCombater and on join; the join message
     * prints the remaining time followed by an s.
     */
    private int protecaoNovoJogador;

    // PvP Global
    private boolean pvpGlobalPadraoAtivado;
    private boolean respeitarPvpIndividual;
    private boolean permitirSairDuranteGlobal;
    private boolean notificarEntradaTitulo;
    private boolean notificarEntradaActionbar;
    private boolean notificarEntradaChat;
    private boolean forcarPvpAoEntrar;

    // Combat Tag
    private int combatTagTempo;
    private boolean combatTagAvisarInicio;
    private boolean combatTagAvisarSaindo;

    // Clas
    private boolean clasAtivado;
    private int clasMaxMembros;
    private int clasMaxAliados;
    private boolean clasFriendlyFire;
    private boolean clasFriendlyFireAliados;
    private boolean clasChatAtivado;
    private boolean clasExibirTagNoChat;
    /**
     * Kept with raw & codes and the {tag} placeholder; unlike getPrefix, its getter returns it
     * uncolorized, so the caller fills {tag} and converts the codes.
     */
    private String clasFormatoTag;
    private String clasChatPrefixo;
    private int clasNivelMaximo;

    // Apostas
    private boolean apostasAtivado;
    private boolean apostasApostarItens;
    private int apostasTempoAceitar;
    private boolean apostasCancelarAoFugir;
    /**
     * Min and max are read independently with defaults 5 and 500; nothing here compares the two.
     */
    private int apostasMinXp;
    private int apostasMaxXp;

    // Ranking
    private int rankingItensPorPagina;
    private String rankingTipoPadrao;

    // OPvP
    private boolean opvpPadraoAtivado;

    // Sentença
    private boolean sentencaJogadorAtivado;
    private int sentencaJogadorCustoXp;
    private int sentencaJogadorDuracaoMin;
    /**
     * Like the bet limits, minimum and maximum (defaults 1 and 60) are read separately and not
     * compared here.
     */
    private int sentencaJogadorDuracaoMax;
    private int sentencaJogadorTempoAceitar;

    /**
     * Because reload runs in the constructor, every getter returns file values or defaults from
     * the moment the object exists.
     */
    public ConfigManager(OnePVP plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Recarrega o arquivo config.yml e atualiza todos os valores em cache.
     */
    public void reload() {
        // Must run before getConfig: it reloads from disk, and Bukkit's getConfig then returns the
        // freshly loaded object rather than the one held before.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        // Runs last so that every read below uses the new config object.
        carregarConfigs();
    }

    /**
     * Each read supplies a default, so a missing key never leaves a field unset; for example,
     * without combat-tag.tempo the tag time becomes 15. Paths are absolute, so a misspelled key
     * quietly falls back to its default.
     */
    private void carregarConfigs() {
        // Prefixo
        this.prefix = config.getString("geral.prefix", "&8[&c&lOnePVP&8] &r");

        // Geral
        this.debug = config.getBoolean("geral.debug", false);
        this.autoSaveInterval = config.getInt("geral.auto-save-interval", 300);

        // Storage
        this.storageTipo = config.getString("storage.tipo", "sqlite").toLowerCase();
        this.sqliteArquivo = config.getString("storage.arquivo-sqlite", "onepvp_data.db");

        // PvP
        this.pvpPadraoAtivado = config.getBoolean("pvp.padrao-ativado", false);
        this.mostrarStatusAoEntrar = config.getBoolean("pvp.mostrar-status-ao-entrar", true);
        this.mostrarSaudeAoBater = config.getBoolean("pvp.mostrar-saude-ao-bater", true);
        this.ativarPorDano = config.getBoolean("pvp.ativar-por-dano", false);
        this.punirLogoutCombate = config.getBoolean("pvp.punir-logout-combate", true);
        this.protecaoNovoJogador = config.getInt("pvp.protecao-novo-jogador", 300);

        // PvP Global
        this.pvpGlobalPadraoAtivado = config.getBoolean("pvp-global.padrao-ativado", false);
        // When false, an active global PvP makes podeCombater allow any pair that passes the
        // novice and clan checks; when true, both players still need their own PvP switched on.
        this.respeitarPvpIndividual = config.getBoolean("pvp-global.respeitar-pvp-individual", false);
        this.permitirSairDuranteGlobal = config.getBoolean("pvp-global.permitir-sair-durante-global", false);
        this.notificarEntradaTitulo = config.getBoolean("pvp-global.notificar-entrada-titulo", true);
        this.notificarEntradaActionbar = config.getBoolean("pvp-global.notificar-entrada-actionbar", true);
        this.notificarEntradaChat = config.getBoolean("pvp-global.notificar-entrada-chat", true);
        // Used when a player joins during global PvP and when ativarGlobal turns it on, in both
        // cases switching the player's PvP on.
        this.forcarPvpAoEntrar = config.getBoolean("pvp-global.forcar-pvp-ao-entrar", true);

        // Combat Tag
        this.combatTagTempo = config.getInt("combat-tag.tempo", 15);
        // Consulted by iniciarCombate, which only warns a player who was not already in combat.
        this.combatTagAvisarInicio = config.getBoolean("combat-tag.avisar-inicio", true);
        this.combatTagAvisarSaindo = config.getBoolean("combat-tag.avisar-saindo", true);

        // Clas
        this.clasAtivado = config.getBoolean("clas.ativado", true);
        this.clasMaxMembros = config.getInt("clas.max-membros", 20);
        this.clasMaxAliados = config.getInt("clas.max-aliados", 3);
        // When false, podeCombater refuses hits between members of the same clan; the allies flag
        // below does the same for allied clans.
        this.clasFriendlyFire = config.getBoolean("clas.friendly-fire", false);
        this.clasFriendlyFireAliados = config.getBoolean("clas.friendly-fire-aliados", false);
        this.clasChatAtivado = config.getBoolean("clas.chat-cla-ativado", true);
        this.clasExibirTagNoChat = config.getBoolean("clas.exibir-tag-no-chat", true);
        this.clasFormatoTag = config.getString("clas.formato-tag", "&8[&a{tag}&8] &r");
        this.clasChatPrefixo = config.getString("clas.chat-cla-prefixo", "&8[&aCLÃ&8] &a");
        this.clasNivelMaximo = config.getInt("clas.nivel-maximo", 10);

        // Apostas
        this.apostasAtivado = config.getBoolean("apostas.ativado", true);
        this.apostasApostarItens = config.getBoolean("apostas.apostar-itens", true);
        this.apostasTempoAceitar = config.getInt("apostas.tempo-aceitar", 60);
        this.apostasCancelarAoFugir = config.getBoolean("apostas.cancelar-ao-fugir", true);
        this.apostasMinXp = config.getInt("apostas.min-xp-aposta", 5);
        this.apostasMaxXp = config.getInt("apostas.max-xp-aposta", 500);

        // Ranking
        this.rankingItensPorPagina = config.getInt("ranking.itens-por-pagina", 10);
        // Stored as written, not lowercased like storage.tipo.
        this.rankingTipoPadrao = config.getString("ranking.tipo-padrao", "kills");

        // OPvP
        this.opvpPadraoAtivado = config.getBoolean("opvp.padrao-ativado", false);

        // Sentença
        this.sentencaJogadorAtivado = config.getBoolean("sentenca-jogador.ativado", true);
        this.sentencaJogadorCustoXp = config.getInt("sentenca-jogador.custo-xp", 25);
        this.sentencaJogadorDuracaoMin = config.getInt("sentenca-jogador.duracao-minima", 1);
        this.sentencaJogadorDuracaoMax = config.getInt("sentenca-jogador.duracao-maxima", 60);
        this.sentencaJogadorTempoAceitar = config.getInt("sentenca-jogador.tempo-aceitar", 30);
    }

    /**
     * Obtém uma mensagem do config e coloriza os códigos de cor (&).
     *
     * @param caminho Caminho da mensagem no config (ex: "pvp-ativado")
     * @return Mensagem colorizada e pronta para enviar
     */
    public String getMensagem(String caminho) {
        // A missing key yields a red fallback that names the path, so with caminho "pvp-ativado"
        // and no mensagens.pvp-ativado the player sees "Mensagem não encontrada: pvp-ativado"
        // instead of a null.
        String msg = config.getString("mensagens." + caminho, "&cMensagem não encontrada: " + caminho);
        // prefix is stored with raw & codes, so it is joined before colorize and both parts
        // convert in one pass.
        return colorize(prefix + msg);
    }

    /**
     * Obtém uma mensagem do config sem prefixo.
     *
     * @param caminho Caminho da mensagem
     * @return Mensagem colorizada
     */
    public String getMensagemSemPrefix(String caminho) {
        String msg = config.getString("mensagens." + caminho, "&cMensagem não encontrada: " + caminho);
        // Same lookup and fallback as getMensagem, only without the prefix.
        return colorize(msg);
    }

    /**
     * Coloriza códigos de cor com &, convertendo para o formato legacy (§).
     *
     * @param texto Texto com códigos de cor (&c, &a, etc.)
     * @return Texto colorizado
     */
    public String colorize(String texto) {
        // null maps to an empty string so callers can concatenate the result without checks.
        if (texto == null) return "";
        // Round trip through an Adventure Component: & codes are parsed, then written back with
        // the section sign, so "&cOi" becomes "§cOi".
        return LegacyComponentSerializer.legacySection()
                .serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(texto));
    }

    /**
     * Converte string com & em Component Adventure.
     *
     * @param texto Texto com códigos de cor
     * @return Component pronto para enviar
     */
    public Component toComponent(String texto) {
        // null yields an empty component rather than an exception.
        if (texto == null) return Component.empty();
        // Parses & codes straight into a Component, skipping the section-string step that colorize
        // performs.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(texto);
    }

    // Getters
    public String getPrefix() { return colorize(prefix); }
    public boolean isDebug() { return debug; }
    public int getAutoSaveInterval() { return autoSaveInterval; }
    /**
     * Always lowercase, since carregarConfigs lowercases the value; "SQLite" in the file is
     * returned as "sqlite".
     */
    public String getStorageTipo() { return storageTipo; }
    public String getSqliteArquivo() { return sqliteArquivo; }

    public boolean isPvpPadraoAtivado() { return pvpPadraoAtivado; }
    public boolean isMostrarStatusAoEntrar() { return mostrarStatusAoEntrar; }
    public boolean isMostrarSaudeAoBater() { return mostrarSaudeAoBater; }
    public boolean isAtivarPorDano() { return ativarPorDano; }
    public boolean isPunirLogoutCombate() { return punirLogoutCombate; }
    public int getProtecaoNovoJogador() { return protecaoNovoJogador; }

    public boolean isPvpGlobalPadraoAtivado() { return pvpGlobalPadraoAtivado; }
    public boolean isRespeitarPvpIndividual() { return respeitarPvpIndividual; }
    public boolean isPermitirSairDuranteGlobal() { return permitirSairDuranteGlobal; }
    public boolean isNotificarEntradaTitulo() { return notificarEntradaTitulo; }
    public boolean isNotificarEntradaActionbar() { return notificarEntradaActionbar; }
    public boolean isNotificarEntradaChat() { return notificarEntradaChat; }
    public boolean isForcarPvpAoEntrar() { return forcarPvpAoEntrar; }

    public int getCombatTagTempo() { return combatTagTempo; }
    public boolean isCombatTagAvisarInicio() { return combatTagAvisarInicio; }
    public boolean isCombatTagAvisarSaindo() { return combatTagAvisarSaindo; }

    public boolean isClasAtivado() { return clasAtivado; }
    public int getClasMaxMembros() { return clasMaxMembros; }
    public int getClasMaxAliados() { return clasMaxAliados; }
    public boolean isClasFriendlyFire() { return clasFriendlyFire; }
    public boolean isClasFriendlyFireAliados() { return clasFriendlyFireAliados; }
    public boolean isClasChatAtivado() { return clasChatAtivado; }
    public boolean isClasExibirTagNoChat() { return clasExibirTagNoChat; }
    public String getClasFormatoTag() { return clasFormatoTag; }
    /**
     * Returned with raw & codes, like the tag format; only getPrefix and the message getters
     * colorize.
     */
    public String getClasChatPrefixo() { return clasChatPrefixo; }
    public int getClasNivelMaximo() { return clasNivelMaximo; }
    /**
     * Not cached: each call reads clas.xp-por-nivel.<nivel> from the live config, falling back to
     * nivel * 1000, so level 3 with no entry needs 3000.
     */
    public int getXpPorNivel(int nivel) { return config.getInt("clas.xp-por-nivel." + nivel, nivel * 1000); }

    public boolean isApostasAtivado() { return apostasAtivado; }
    public boolean isApostasApostarItens() { return apostasApostarItens; }
    public int getApostasTempoAceitar() { return apostasTempoAceitar; }
    public boolean isApostasCancelarAoFugir() { return apostasCancelarAoFugir; }
    public int getApostasMinXp() { return apostasMinXp; }
    public int getApostasMaxXp() { return apostasMaxXp; }

    public int getRankingItensPorPagina() { return rankingItensPorPagina; }
    public String getRankingTipoPadrao() { return rankingTipoPadrao; }
    public boolean isOpvpPadraoAtivado() { return opvpPadraoAtivado; }

    public boolean isSentencaJogadorAtivado() { return sentencaJogadorAtivado; }
    public int getSentencaJogadorCustoXp() { return sentencaJogadorCustoXp; }
    public int getSentencaJogadorDuracaoMin() { return sentencaJogadorDuracaoMin; }
    public int getSentencaJogadorDuracaoMax() { return sentencaJogadorDuracaoMax; }
    public int getSentencaJogadorTempoAceitar() { return sentencaJogadorTempoAceitar; }

    /**
     * Retorna o FileConfiguration para leitura adicional de paths não mapeados.
     */
    public FileConfiguration getConfig() { return config; }
}
