package com.prividor.onepvp.models;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Modelo de dados do Clã PvP.
 */
public class ClanData {

    private final String nome;
    private String tag; // Tag curta exibida nos nicks
    private UUID lider;
    /**
     * Both constructors put the leader in membros, and removerMembro refuses to remove the current
     * leader.
     */
    private final Set<UUID> membros;
    /**
     * Ally and enemy names go through toLowerCase in the add, remove and check methods, so lookups
     * ignore case.
     */
    private final Set<String> aliados; // Nomes dos clãs aliados
    private final Set<String> inimigos; // Nomes dos clãs inimigos
    private int nivel;
    private int xp;
    private long dataCriacao;

    public ClanData(String nome, String tag, UUID lider) {
        this.nome = nome;
        this.tag = tag;
        this.lider = lider;
        this.membros = new HashSet<>();
        this.aliados = new HashSet<>();
        this.inimigos = new HashSet<>();
        this.nivel = 1;
        this.xp = 0;
        this.dataCriacao = System.currentTimeMillis();
        this.membros.add(lider);
    }

    public ClanData(String nome, String tag, UUID lider, int nivel, int xp,
                    Set<UUID> membros, Set<String> aliados, Set<String> inimigos, long dataCriacao) {
        this.nome = nome;
        this.tag = tag;
        this.lider = lider;
        this.nivel = nivel;
        this.xp = xp;
        // The sets are copied, so the caller's collections are not shared with this clan; a null
        // set becomes an empty one.
        this.membros = membros != null ? new HashSet<>(membros) : new HashSet<>();
        this.aliados = aliados != null ? new HashSet<>(aliados) : new HashSet<>();
        this.inimigos = inimigos != null ? new HashSet<>(inimigos) : new HashSet<>();
        this.dataCriacao = dataCriacao;
        // Guarantees the leader is a member even when the loaded member list lacks that UUID.
        if (!this.membros.contains(lider)) {
            this.membros.add(lider);
        }
    }

    /**
     * Adiciona um membro ao clã.
     */
    public boolean adicionarMembro(UUID uuid) {
        return membros.add(uuid);
    }

    /**
     * Remove um membro do clã (não pode remover o líder).
     */
    public boolean removerMembro(UUID uuid) {
        if (uuid.equals(lider)) return false;
        return membros.remove(uuid);
    }

    /**
     * Verifica se um jogador é membro do clã.
     */
    public boolean temMembro(UUID uuid) {
        return membros.contains(uuid);
    }

    /**
     * Verifica se um jogador é o líder do clã.
     */
    public boolean isLider(UUID uuid) {
        return lider.equals(uuid);
    }

    /**
     * Adiciona um clã aliado.
     */
    public boolean adicionarAliado(String nomeClan) {
        // Refuses the clan's own name in any letter case, so a clan cannot ally itself; also
        // returns false when the ally is already present.
        if (nomeClan == null || nomeClan.equalsIgnoreCase(this.nome)) return false;
        return aliados.add(nomeClan.toLowerCase());
    }

    /**
     * Remove um clã aliado.
     */
    public boolean removerAliado(String nomeClan) {
        if (nomeClan == null) return false;
        return aliados.remove(nomeClan.toLowerCase());
    }

    /**
     * Verifica se um clã é aliado.
     */
    public boolean isAliado(String nomeClan) {
        return nomeClan != null && aliados.contains(nomeClan.toLowerCase());
    }

    /**
     * Adiciona um clã inimigo.
     */
    public boolean adicionarInimigo(String nomeClan) {
        // Same rule as for allies: no null and not the clan's own name.
        if (nomeClan == null || nomeClan.equalsIgnoreCase(this.nome)) return false;
        return inimigos.add(nomeClan.toLowerCase());
    }

    /**
     * Remove um clã inimigo.
     */
    public boolean removerInimigo(String nomeClan) {
        if (nomeClan == null) return false;
        return inimigos.remove(nomeClan.toLowerCase());
    }

    /**
     * Verifica se um clã é inimigo.
     */
    public boolean isInimigo(String nomeClan) {
        return nomeClan != null && inimigos.contains(nomeClan.toLowerCase());
    }

    /**
     * Adiciona XP ao clã.
     */
    public void addXp(int amount) {
        // No cap and no level change here; nivel only changes through setNivel, and a negative
        // amount lowers xp.
        this.xp += amount;
    }

    // --- Getters / Setters ---

    public String getNome() { return nome; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public UUID getLider() { return lider; }
    public void setLider(UUID lider) { this.lider = lider; }
    /**
     * Read-only views, so every change goes through the methods above and their rules apply.
     */
    public Set<UUID> getMembros() { return Collections.unmodifiableSet(membros); }
    public Set<String> getAliados() { return Collections.unmodifiableSet(aliados); }
    public Set<String> getInimigos() { return Collections.unmodifiableSet(inimigos); }
    public int getNivel() { return nivel; }
    public void setNivel(int nivel) { this.nivel = nivel; }
    public int getXp() { return xp; }
    public void setXp(int xp) { this.xp = xp; }
    public long getDataCriacao() { return dataCriacao; }

    /**
     * Retorna o número de membros do clã.
     */
    public int getTotalMembros() {
        return membros.size();
    }

    /**
     * Retorna o número de aliados.
     */
    public int getTotalAliados() {
        return aliados.size();
    }
}
