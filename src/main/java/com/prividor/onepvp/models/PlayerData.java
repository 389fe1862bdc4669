/*
 * Holds one player's PvP state in two parts. The first part is persisted: name, PvP and OPvP
 * toggles, kills, deaths, elo, xp and creation time, which the storage constructor fills back in.
 * The second part is a combat tag (emCombate plus tempoCombate) that lives only in memory and
 * starts cleared in both constructors. The time checks compare System.currentTimeMillis() with
 * stored millisecond timestamps against windows given in seconds, so callers must set tempoCombate
 * whenever they set emCombate.
 */
package com.prividor.onepvp.models;

import java.util.UUID;

/**
 * Modelo de dados do jogador PvP.
 */
public class PlayerData {

    private final UUID uuid;
    private String nome;
    private boolean pvpAtivado;
    private int kills;
    private int deaths;
    private int elo;
    private int xp;
    private boolean emCombate;
    /**
     * Only meaningful while emCombate is true, because isCombatTagExpirado ignores it otherwise.
     */
    private long tempoCombate; // timestamp da última tag de combate
    /**
     * Epoch milliseconds; the storage constructor keeps the saved value, so novice protection is
     * not restarted by a reload.
     */
    private long tempoCriacao;
    private boolean opvpAtivado;

    public PlayerData(UUID uuid, String nome) {
        this.uuid = uuid;
        this.nome = nome;
        this.pvpAtivado = false;
        this.kills = 0;
        this.deaths = 0;
        this.elo = 1000;
        this.xp = 0;
        this.emCombate = false;
        this.tempoCombate = 0;
        this.tempoCriacao = System.currentTimeMillis();
        this.opvpAtivado = false;
    }

    public PlayerData(UUID uuid, String nome, boolean pvpAtivado, int kills, int deaths,
                      int elo, int xp, long tempoCriacao, boolean opvpAtivado) {
        this.uuid = uuid;
        this.nome = nome;
        this.pvpAtivado = pvpAtivado;
        this.kills = kills;
        this.deaths = deaths;
        this.elo = elo;
        this.xp = xp;
        this.emCombate = false;
        this.tempoCombate = 0;
        this.tempoCriacao = tempoCriacao;
        this.opvpAtivado = opvpAtivado;
    }

    /**
     * Calcula o KDR (Kill/Death Ratio) do jogador.
     */
    public double getKDR() {
        // With no deaths the ratio is the raw kill count, so 5 kills and 0 deaths gives 5.0
        // instead of dividing by zero.
        if (deaths == 0) return kills;
        // Rounded to two decimals: 7 kills over 3 deaths is 2.333..., times 100 rounds to 233, and
        // dividing back gives 2.33.
        return Math.round((double) kills / deaths * 100.0) / 100.0;
    }

    /**
     * Verifica se a tag de combate do jogador já expirou.
     */
    public boolean isCombatTagExpirado(int segundosCombatTag) {
        // A player not flagged in combat counts as expired however old tempoCombate is.
        if (!emCombate) return true;
        long agora = System.currentTimeMillis();
        // The 1000L literal makes the product a long, so large second values cannot overflow int;
        // with 15 seconds the tag expires 15000 ms after tempoCombate.
        return (agora - tempoCombate) >= (segundosCombatTag * 1000L);
    }

    /**
     * Verifica se o jogador está na proteção de novato.
     */
    public boolean temProtecaoNovato(int segundosProtecao) {
        // A window of zero or less turns the protection off.
        if (segundosProtecao <= 0) return false;
        long agora = System.currentTimeMillis();
        return (agora - tempoCriacao) < (segundosProtecao * 1000L);
    }

    /**
     * Retorna quantos segundos restam de proteção de novato.
     */
    public long getTempoProtecaoRestante(int segundosProtecao) {
        long agora = System.currentTimeMillis();
        // Integer division truncates, so after 125.9 s of a 300 s window this reports 175 s
        // remaining.
        long decorrido = (agora - tempoCriacao) / 1000;
        long restante = segundosProtecao - decorrido;
        // Clamped at zero once the window has passed, and also for a zero or negative window.
        return Math.max(0, restante);
    }

    // --- Getters / Setters ---

    public UUID getUuid() { return uuid; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public boolean isPvpAtivado() { return pvpAtivado; }
    public void setPvpAtivado(boolean pvpAtivado) { this.pvpAtivado = pvpAtivado; }
    public int getKills() { return kills; }
    public void setKills(int kills) { this.kills = kills; }
    public void addKill() { this.kills++; }
    public int getDeaths() { return deaths; }
    public void setDeaths(int deaths) { this.deaths = deaths; }
    public void addDeath() { this.deaths++; }
    public int getElo() { return elo; }
    public void setElo(int elo) { this.elo = elo; }
    public void addElo(int amount) { this.elo += amount; }
    /**
     * Elo has a floor at zero (10 minus 25 gives 0), while addElo has no upper limit; removeXp
     * below keeps the same floor for xp.
     */
    public void removeElo(int amount) { this.elo = Math.max(0, this.elo - amount); }
    public int getXp() { return xp; }
    public void setXp(int xp) { this.xp = xp; }
    public void addXp(int amount) { this.xp += amount; }
    public void removeXp(int amount) { this.xp = Math.max(0, this.xp - amount); }
    public boolean isEmCombate() { return emCombate; }
    public void setEmCombate(boolean emCombate) { this.emCombate = emCombate; }
    public long getTempoCombate() { return tempoCombate; }
    public void setTempoCombate(long tempoCombate) { this.tempoCombate = tempoCombate; }
    public long getTempoCriacao() { return tempoCriacao; }
    public boolean isOpvpAtivado() { return opvpAtivado; }
    public void setOpvpAtivado(boolean opvpAtivado) { this.opvpAtivado = opvpAtivado; }
}
