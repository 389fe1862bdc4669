package com.prividor.onepvp.storage;

import com.prividor.onepvp.OnePVP;
import com.prividor.onepvp.models.ClanData;
import com.prividor.onepvp.models.PlayerData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Implementação de armazenamento em SQLite (local/arquivo).
 */
public class SQLiteStorage implements StorageProvider {

    private final OnePVP plugin;
    private final String arquivoDb;
    /**
     * Opened once by inicializar and reused by every query until fechar closes it.
     */
    private Connection connection;

    public SQLiteStorage(OnePVP plugin, String arquivoDb) {
        this.plugin = plugin;
        this.arquivoDb = arquivoDb;
    }

    @Override
    public void inicializar() {
        try {
            File dataFolder = plugin.getDataFolder();
            // The folder must exist before the driver can create the database file inside it.
            if (!dataFolder.exists()) {
                dataFolder.mkdirs();
            }

            // The constructor's file name is resolved against the data folder into an absolute
            // jdbc:sqlite: URL, and SQLite creates the file if it is absent.
            String url = "jdbc:sqlite:" + new File(dataFolder, arquivoDb).getAbsolutePath();
            connection = DriverManager.getConnection(url);

            // Otimizar SQLite
            try (Statement stmt = connection.createStatement()) {
                // WAL journaling lets reads go on during a write, and synchronous=NORMAL cuts
                // fsync calls in that mode.
                stmt.execute("PRAGMA journal_mode=WAL");
                stmt.execute("PRAGMA synchronous=NORMAL");
                stmt.execute("PRAGMA foreign_keys=ON");
            }

            // CREATE ... IF NOT EXISTS makes this safe to repeat on every startup without touching
            // existing rows.
            criarTabelas();
            plugin.getLogger().info("[OnePVP] Banco de dados SQLite inicializado.");
        } catch (SQLException e) {
            plugin.getLogger().severe("[OnePVP] Erro ao inicializar SQLite: " + e.getMessage());
        }
    }

    private void criarTabelas() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // Booleans are stored as INTEGER 0/1 and tempo_criacao as epoch milliseconds; the
            // column defaults match what the PlayerData constructor gives a new player.
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS players (
                    uuid TEXT PRIMARY KEY,
                    nome TEXT NOT NULL,
                    pvp_ativado INTEGER NOT NULL DEFAULT 0,
                    kills INTEGER NOT NULL DEFAULT 0,
                    deaths INTEGER NOT NULL DEFAULT 0,
                    elo INTEGER NOT NULL DEFAULT 1000,
                    xp INTEGER NOT NULL DEFAULT 0,
                    tempo_criacao INTEGER NOT NULL DEFAULT 0,
                    opvp_ativado INTEGER NOT NULL DEFAULT 0
                )
            """);

            stmt.execute("""
                CREATE TABLE IF NOT EXISTS clans (
                    nome TEXT PRIMARY KEY,
                    tag TEXT NOT NULL,
                    lider TEXT NOT NULL,
                    nivel INTEGER NOT NULL DEFAULT 1,
                    xp INTEGER NOT NULL DEFAULT 0,
                    data_criacao INTEGER NOT NULL DEFAULT 0
                )
            """);

            // The composite primary key allows one row per clan and member, and the foreign key
            // ties each row to an existing clans.nome.
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS clan_membros (
                    clan_nome TEXT NOT NULL,
                    uuid TEXT NOT NULL,
                    PRIMARY KEY (clan_nome, uuid),
                    FOREIGN KEY (clan_nome) REFERENCES clans(nome) ON DELETE CASCADE
                )
            """);

            // Ally and enemy names arrive lowercased, because ClanData lowercases them before
            // storing, while clans.nome keeps its original case.
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS clan_aliados (
                    clan_nome TEXT NOT NULL,
                    aliado_nome TEXT NOT NULL,
                    PRIMARY KEY (clan_nome, aliado_nome),
                    FOREIGN KEY (clan_nome) REFERENCES clans(nome) ON DELETE CASCADE
                )
            """);

            stmt.execute("""
                CREATE TABLE IF NOT EXISTS clan_inimigos (
                    clan_nome TEXT NOT NULL,
                    inimigo_nome TEXT NOT NULL,
                    PRIMARY KEY (clan_nome, inimigo_nome),
                    FOREIGN KEY (clan_nome) REFERENCES clans(nome) ON DELETE CASCADE
                )
            """);

            // Índices para performance em rankings
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_players_kills ON players(kills DESC)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_players_elo ON players(elo DESC)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_players_xp ON players(xp DESC)");
        }
    }

    @Override
    public void fechar() {
        try {
            // The null and isClosed checks let fechar run after a failed inicializar, or a second
            // time, without throwing.
            if (connection != null && !connection.isClosed()) {
                connection.close();
                plugin.getLogger().info("[OnePVP] Conexão SQLite fechada.");
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("[OnePVP] Erro ao fechar SQLite: " + e.getMessage());
        }
    }

    @Override
    public PlayerData carregarJogador(UUID uuid, String nome) {
        // Three outcomes: the stored row, a freshly created default row, or null when the query
        // fails.
        String sql = "SELECT * FROM players WHERE uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    PlayerData data = new PlayerData(
                            uuid,
                            rs.getString("nome"),
                            rs.getInt("pvp_ativado") == 1,
                            rs.getInt("kills"),
                            rs.getInt("deaths"),
                            rs.getInt("elo"),
                            rs.getInt("xp"),
                            rs.getLong("tempo_criacao"),
                            rs.getInt("opvp_ativado") == 1
                    );
                    // Atualizar nome se mudou
                    if (!data.getNome().equals(nome)) {
                        // Only the in-memory object gets the new name; the row keeps the old one
                        // until salvarJogador is next called.
                        data.setNome(nome);
                    }
                    return data;
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("[OnePVP] Erro ao carregar jogador " + nome + ": " + e.getMessage());
            // The row may exist, so no default is saved over it.
            return null;
        }

        // Novo jogador - criar entrada
        PlayerData novo = new PlayerData(uuid, nome);
        // No row means a first join, so the default object is written at once and later loads find
        // it.
        salvarJogador(novo);
        return novo;
    }

    @Override
    public void salvarJogador(PlayerData data) {
        // Upsert on the uuid primary key; tempo_criacao is inserted but left out of the UPDATE
        // list, so the first stored creation time survives later saves.
        String sql = """
            INSERT INTO players (uuid, nome, pvp_ativado, kills, deaths, elo, xp, tempo_criacao, opvp_ativado)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
            ON CONFLICT(uuid) DO UPDATE SET
                nome = excluded.nome,
                pvp_ativado = excluded.pvp_ativado,
                kills = excluded.kills,
                deaths = excluded.deaths,
                elo = excluded.elo,
                xp = excluded.xp,
                opvp_ativado = excluded.opvp_ativado
        """;

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, data.getUuid().toString());
            ps.setString(2, data.getNome());
            // Booleans are written as 1/0, and loading reads them back by comparing with 1.
            ps.setInt(3, data.isPvpAtivado() ? 1 : 0);
            ps.setInt(4, data.getKills());
            ps.setInt(5, data.getDeaths());
            ps.setInt(6, data.getElo());
            ps.setInt(7, data.getXp());
            ps.setLong(8, data.getTempoCriacao());
            ps.setInt(9, data.isOpvpAtivado() ? 1 : 0);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("[OnePVP] Erro ao salvar jogador " + data.getNome() + ": " + e.getMessage());
        }
    }

    @Override
    public List<PlayerData> getRanking(String tipo, int limit) {
        // The ORDER BY expression comes only from this fixed switch and never from tipo itself.
        // Any unknown type falls back to kills, and lowercasing makes "ELO" match "elo".
        String coluna = switch (tipo.toLowerCase()) {
            case "elo" -> "elo";
            // CAST to REAL avoids SQLite integer division, so 7 kills over 3 deaths sorts as
            // 2.33... rather than 2. Zero deaths sorts by kills as in getKDR, but the sort uses
            // the unrounded ratio.
            case "kdr" -> "CASE WHEN deaths = 0 THEN kills ELSE CAST(kills AS REAL) / deaths END";
            case "xp" -> "xp";
            default -> "kills";
        };

        // Only the limit is bound as a parameter, since an ORDER BY expression cannot be one.
        String sql = "SELECT * FROM players ORDER BY " + coluna + " DESC LIMIT ?";
        List<PlayerData> ranking = new ArrayList<>();

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ranking.add(new PlayerData(
                            UUID.fromString(rs.getString("uuid")),
                            rs.getString("nome"),
                            rs.getInt("pvp_ativado") == 1,
                            rs.getInt("kills"),
                            rs.getInt("deaths"),
                            rs.getInt("elo"),
                            rs.getInt("xp"),
                            rs.getLong("tempo_criacao"),
                            rs.getInt("opvp_ativado") == 1
                    ));
                }
            }
        } catch (SQLException e) {
            // On error, whatever rows were read so far, possibly none, are returned.
            plugin.getLogger().warning("[OnePVP] Erro ao buscar ranking: " + e.getMessage());
        }

        return ranking;
    }

    @Override
    public List<ClanData> carregarTodosClans() {
        List<ClanData> clans = new ArrayList<>();
        String sql = "SELECT * FROM clans";

        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {

            while (rs.next()) {
                String nomeClan = rs.getString("nome");
                String tag = rs.getString("tag");
                UUID lider = UUID.fromString(rs.getString("lider"));
                int nivel = rs.getInt("nivel");
                int xp = rs.getInt("xp");
                long dataCriacao = rs.getLong("data_criacao");

                // Each clan costs three more queries on the same connection while this result set
                // is still open.
                Set<UUID> membros = carregarMembrosClan(nomeClan);
                Set<String> aliados = carregarRelacoesClan("clan_aliados", "aliado_nome", nomeClan);
                Set<String> inimigos = carregarRelacoesClan("clan_inimigos", "inimigo_nome", nomeClan);

                // ClanData copies these sets and adds the leader to the members if clan_membros
                // lacked that row.
                clans.add(new ClanData(nomeClan, tag, lider, nivel, xp, membros, aliados, inimigos, dataCriacao));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("[OnePVP] Erro ao carregar clãs: " + e.getMessage());
        }

        return clans;
    }

    private Set<UUID> carregarMembrosClan(String nomeClan) {
        Set<UUID> membros = new HashSet<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT uuid FROM clan_membros WHERE clan_nome = ?")) {
            ps.setString(1, nomeClan);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    membros.add(UUID.fromString(rs.getString("uuid")));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("[OnePVP] Erro ao carregar membros do clã " + nomeClan + ": " + e.getMessage());
        }
        return membros;
    }

    /**
     * Table and column names are concatenated into the SQL, so callers pass fixed literals; only
     * the clan name is bound.
     */
    private Set<String> carregarRelacoesClan(String tabela, String coluna, String nomeClan) {
        Set<String> relacoes = new HashSet<>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT " + coluna + " FROM " + tabela + " WHERE clan_nome = ?")) {
            ps.setString(1, nomeClan);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    relacoes.add(rs.getString(coluna));
                }
            }
        } catch (SQLException e) {
            // A failed query yields an empty set, so the clan still loads, just without that
            // relation.
            plugin.getLogger().warning("[OnePVP] Erro ao carregar relações do clã: " + e.getMessage());
        }
        return relacoes;
    }

    @Override
    public void salvarClan(ClanData clan) {
        try {
            // Manual commit groups the upsert and every child-table rewrite, so a failure partway
            // leaves the previously saved state rather than a clan whose member rows were already
            // deleted.
            connection.setAutoCommit(false);

            try {
                // Upsert clã principal
                try (PreparedStatement ps = connection.prepareStatement("""
                    INSERT INTO clans (nome, tag, lider, nivel, xp, data_criacao)
                    VALUES (?, ?, ?, ?, ?, ?)
                    ON CONFLICT(nome) DO UPDATE SET
                        tag = excluded.tag,
                        lider = excluded.lider,
                        nivel = excluded.nivel,
                        xp = excluded.xp
                """)) {
                    ps.setString(1, clan.getNome());
                    ps.setString(2, clan.getTag());
                    ps.setString(3, clan.getLider().toString());
                    ps.setInt(4, clan.getNivel());
                    ps.setInt(5, clan.getXp());
                    // data_criacao is written on insert but not updated on conflict, so the
                    // original creation time is kept.
                    ps.setLong(6, clan.getDataCriacao());
                    ps.executeUpdate();
                }

                // Atualizar membros (delete + reinsert)
                try (PreparedStatement del = connection.prepareStatement("DELETE FROM clan_membros WHERE clan_nome = ?")) {
                    // Delete then reinsert makes the table mirror the in-memory set exactly, so
                    // members removed in memory disappear here too.
                    del.setString(1, clan.getNome());
                    del.executeUpdate();
                }
                try (PreparedStatement ins = connection.prepareStatement(
                        "INSERT OR IGNORE INTO clan_membros (clan_nome, uuid) VALUES (?, ?)")) {
                    // One batched row per member; an empty set runs an empty batch and leaves the
                    // table with no rows for this clan.
                    for (UUID membro : clan.getMembros()) {
                        ins.setString(1, clan.getNome());
                        ins.setString(2, membro.toString());
                        ins.addBatch();
                    }
                    ins.executeBatch();
                }

                // Atualizar aliados
                try (PreparedStatement del = connection.prepareStatement("DELETE FROM clan_aliados WHERE clan_nome = ?")) {
                    del.setString(1, clan.getNome());
                    del.executeUpdate();
                }
                try (PreparedStatement ins = connection.prepareStatement(
                        "INSERT OR IGNORE INTO clan_aliados (clan_nome, aliado_nome) VALUES (?, ?)")) {
                    for (String aliado : clan.getAliados()) {
                        ins.setString(1, clan.getNome());
                        ins.setString(2, aliado);
                        ins.addBatch();
                    }
                    ins.executeBatch();
                }

                // Atualizar inimigos
                try (PreparedStatement del = connection.prepareStatement("DELETE FROM clan_inimigos WHERE clan_nome = ?")) {
                    del.setString(1, clan.getNome());
                    del.executeUpdate();
                }
                try (PreparedStatement ins = connection.prepareStatement(
                        "INSERT OR IGNORE INTO clan_inimigos (clan_nome, inimigo_nome) VALUES (?, ?)")) {
                    for (String inimigo : clan.getInimigos()) {
                        ins.setString(1, clan.getNome());
                        ins.setString(2, inimigo);
                        ins.addBatch();
                    }
                    ins.executeBatch();
                }

                // Commits only after all four tables have been written.
                connection.commit();
            } catch (SQLException e) {
                // Rollback undoes the partial writes, and rethrowing hands the error to the outer
                // catch, which logs it.
                connection.rollback();
                throw e;
            } finally {
                // Done in finally because the connection is shared; left off, later statements
                // from other methods would stay in an uncommitted transaction.
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("[OnePVP] Erro ao salvar clã " + clan.getNome() + ": " + e.getMessage());
        }
    }

    @Override
    public void deletarClan(String nomeClan) {
        // Only the parent row is deleted, and the member, ally and enemy rows go with it through
        // ON DELETE CASCADE. Rows in other clans that name this clan as an ally or enemy are not
        // touched.
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM clans WHERE nome = ?")) {
            ps.setString(1, nomeClan);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("[OnePVP] Erro ao deletar clã " + nomeClan + ": " + e.getMessage());
        }
    }
}
