/*
 * Keeps every clan in memory under its lowercase name, with a reverse index from each member's
 * UUID to that key, and writes each change through StorageProvider. All clans are loaded at
 * construction; creation, dissolution and membership changes update both maps first, then save or
 * delete the clan. Name lookups are case-insensitive, and the reverse index is what the chat and
 * ally/enemy checks use. A player is kept in at most one clan by checking the index before
 * creating a clan or adding a member.
 */
package com.prividor.onepvp.managers;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.models.ClanData;
import com.prividor.onepvp.storage.StorageProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClanManager {

    private final OnePVP plugin;
    private final StorageProvider storage;

    /**
     * Keys are lowercase names; ClanData keeps the name as typed for display and storage.
     */
    private final Map<String, ClanData> clans;

    /**
     * Values are the same lowercase keys used in clans, so getClanDoJogadorData can look them up
     * without lowercasing again.
     */
    private final Map<UUID, String> jogadorParaClan;

    public ClanManager(OnePVP plugin, StorageProvider storage) {
        this.plugin = plugin;
        this.storage = storage;
        this.clans = new ConcurrentHashMap<>();
        this.jogadorParaClan = new ConcurrentHashMap<>();
        carregarTodos();
    }

    private void carregarTodos() {
        List<ClanData> todos = storage.carregarTodosClans();
        for (ClanData clan : todos) {
            // Names that differ only in case collide: if storage returns "Lobos" and "lobos", the
            // later one replaces the earlier and takes over the member mappings.
            clans.put(clan.getNome().toLowerCase(), clan);
            for (UUID membro : clan.getMembros()) {
                jogadorParaClan.put(membro, clan.getNome().toLowerCase());
            }
        }
        plugin.getLogger().info("[OnePVP] " + clans.size() + " clãs carregados.");
    }

    public boolean criarClan(String nome, String tag, UUID lider) {
        // Uniqueness is case-insensitive, so "Lobos" is refused while "lobos" exists, and a leader
        // already in a clan cannot found another.
        if (clans.containsKey(nome.toLowerCase())) return false;
        if (jogadorParaClan.containsKey(lider)) return false;

        ClanData clan = new ClanData(nome, tag, lider);
        clans.put(nome.toLowerCase(), clan);
        jogadorParaClan.put(lider, nome.toLowerCase());
        storage.salvarClan(clan);
        return true;
    }

    public boolean dissolverClan(String nomeClan) {
        ClanData clan = clans.remove(nomeClan.toLowerCase());
        if (clan == null) return false;

        for (UUID membro : clan.getMembros()) {
            jogadorParaClan.remove(membro);
        }

        // The clans table holds the name as typed, not the lowercase key.
        storage.deletarClan(clan.getNome());
        return true;
    }

    public boolean adicionarMembro(String nomeClan, UUID uuid) {
        ClanData clan = getClan(nomeClan);
        if (clan == null) return false;
        if (jogadorParaClan.containsKey(uuid)) return false;
        // Refused once the member count reaches the configured maximum: with a maximum of 10, a
        // clan at 10 rejects the eleventh.
        if (clan.getTotalMembros() >= plugin.getConfigManager().getClasMaxMembros()) return false;

        clan.adicionarMembro(uuid);
        // Lowercasing the same argument that getClan resolved gives the clan's key, keeping the
        // index consistent with clans.
        jogadorParaClan.put(uuid, nomeClan.toLowerCase());
        storage.salvarClan(clan);
        return true;
    }

    public boolean removerMembro(String nomeClan, UUID uuid) {
        ClanData clan = getClan(nomeClan);
        if (clan == null) return false;
        // The leader cannot be removed this way, so a clan never loses its leader except by
        // dissolution.
        if (clan.isLider(uuid)) return false;

        if (!clan.removerMembro(uuid)) return false;
        jogadorParaClan.remove(uuid);
        storage.salvarClan(clan);
        return true;
    }

    public ClanData getClan(String nome) {
        if (nome == null) return null;
        return clans.get(nome.toLowerCase());
    }

    public String getClanDoJogador(UUID uuid) {
        return jogadorParaClan.get(uuid);
    }

    public ClanData getClanDoJogadorData(UUID uuid) {
        String nomeClan = jogadorParaClan.get(uuid);
        return nomeClan != null ? clans.get(nomeClan) : null;
    }

    /**
     * A shared clan counts as neither ally nor enemy, and only the first player's clan is asked,
     * so the answer follows that clan's own list even if the other clan's list differs.
     */
    public boolean saoAliados(UUID uuid1, UUID uuid2) {
        String clan1 = getClanDoJogador(uuid1);
        String clan2 = getClanDoJogador(uuid2);
        if (clan1 == null || clan2 == null || clan1.equals(clan2)) return false;
        ClanData data = getClan(clan1);
        return data != null && data.isAliado(clan2);
    }

    public boolean saoInimigos(UUID uuid1, UUID uuid2) {
        String clan1 = getClanDoJogador(uuid1);
        String clan2 = getClanDoJogador(uuid2);
        if (clan1 == null || clan2 == null || clan1.equals(clan2)) return false;
        ClanData data = getClan(clan1);
        return data != null && data.isInimigo(clan2);
    }

    public Collection<ClanData> getTodosClans() {
        // A read-only view over the live map, so clans created or dissolved later show up in it.
        return Collections.unmodifiableCollection(clans.values());
    }

    public boolean existeClan(String nome) {
        return clans.containsKey(nome.toLowerCase());
    }

    public boolean jogadorTemClan(UUID uuid) {
        return jogadorParaClan.containsKey(uuid);
    }

    public void salvarTodos() {
        // Writes every loaded clan, whether or not it changed since the last save.
        for (ClanData clan : clans.values()) {
            storage.salvarClan(clan);
        }
    }
}
