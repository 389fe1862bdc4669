package com.prividor.onepvp.storage;

import com.prividor.onepvp.models.ClanData;
import com.prividor.onepvp.models.PlayerData;

import java.util.List;
import java.util.UUID;

/**
 * Storage contract for player and clan data; a clan is deleted by its name, the table's key.
 */
public interface StorageProvider {

    void inicializar();

    void fechar();

    PlayerData carregarJogador(UUID uuid, String nome);

    void salvarJogador(PlayerData dados);

    List<PlayerData> getRanking(String ordenarPor, int limite);

    List<ClanData> carregarTodosClans();

    void salvarClan(ClanData clan);

    void deletarClan(String nomeClan);
}
