package com.prividor.onepvp.models;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * Representa uma aposta/desafio PvP entre dois jogadores.
 */
public class ApostaData {

    /**
     * Tipo decides which payload is filled: XP bets carry valorXp and a null itens, ITEM bets
     * carry itens and a valorXp of 0.
     */
    public enum Tipo {
        XP, ITEM
    }

    public enum Status {
        AGUARDANDO,  // Desafio enviado, aguardando resposta
        ACEITA,      // Desafio aceito
        EM_COMBATE,  // Em combate
        CONCLUIDA,   // Combate finalizado
        CANCELADA,   // Cancelado
        EXPIRADA     // Expirou sem resposta
    }

    private final UUID desafiante;
    private final UUID desafiado;
    private final Tipo tipo;
    private final int valorXp; // Para tipo XP
    private final ItemStack[] itens; // Para tipo ITEM
    private Status status;
    private final long dataCriacao;
    private UUID vencedor;

    /** Construtor para aposta de XP */
    public ApostaData(UUID desafiante, UUID desafiado, int valorXp) {
        this.desafiante = desafiante;
        this.desafiado = desafiado;
        this.tipo = Tipo.XP;
        this.valorXp = valorXp;
        this.itens = null;
        this.status = Status.AGUARDANDO;
        this.dataCriacao = System.currentTimeMillis();
    }

    /** Construtor para aposta de Itens */
    public ApostaData(UUID desafiante, UUID desafiado, ItemStack[] itens) {
        this.desafiante = desafiante;
        this.desafiado = desafiado;
        this.tipo = Tipo.ITEM;
        this.valorXp = 0;
        // The array reference is kept as passed, so later changes to that array by the caller show
        // through here.
        this.itens = itens;
        this.status = Status.AGUARDANDO;
        this.dataCriacao = System.currentTimeMillis();
    }

    /**
     * Verifica se o desafio expirou.
     */
    public boolean isExpirado(int segundosParaAceitar) {
        // The multiplication is done in long so large second counts cannot overflow int; with 60 s
        // the bet counts as expired from exactly 60000 ms after creation.
        return System.currentTimeMillis() - dataCriacao >= segundosParaAceitar * 1000L;
    }

    /**
     * Verifica se um jogador faz parte dessa aposta.
     */
    public boolean envolve(UUID uuid) {
        return desafiante.equals(uuid) || desafiado.equals(uuid);
    }

    /**
     * Retorna o oponente de um jogador nesta aposta.
     */
    public UUID getOponente(UUID uuid) {
        // Returns null when uuid is neither player, so callers that cannot rule that out should
        // check envolve first.
        if (desafiante.equals(uuid)) return desafiado;
        if (desafiado.equals(uuid)) return desafiante;
        return null;
    }

    // --- Getters / Setters ---

    public UUID getDesafiante() { return desafiante; }
    public UUID getDesafiado() { return desafiado; }
    public Tipo getTipo() { return tipo; }
    public int getValorXp() { return valorXp; }
    public ItemStack[] getItens() { return itens; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public long getDataCriacao() { return dataCriacao; }
    public UUID getVencedor() { return vencedor; }
    public void setVencedor(UUID vencedor) { this.vencedor = vencedor; }
}
