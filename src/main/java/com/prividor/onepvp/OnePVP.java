package com.prividor.onepvp;

import com.prividor.onepvp.commands.ApostaCommand;
import com.prividor.onepvp.commands.ClanCommand;
import com.prividor.onepvp.commands.OnePVPCommand;
import com.prividor.onepvp.commands.PvpCommand;
import com.prividor.onepvp.commands.PvpGlobalCommand;
import com.prividor.onepvp.commands.RankCommand;
import com.prividor.onepvp.listeners.ChatListener;
import com.prividor.onepvp.listeners.PvpListener;
import com.prividor.onepvp.managers.ApostaManager;
import com.prividor.onepvp.managers.ClanManager;
import com.prividor.onepvp.managers.ConfigManager;
import com.prividor.onepvp.managers.PlayerManager;
import com.prividor.onepvp.managers.PvpGlobalManager;
import com.prividor.onepvp.storage.SQLiteStorage;
import com.prividor.onepvp.storage.StorageProvider;
import com.prividor.onepvp.updater.UpdateChecker;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. onEnable builds config, storage, managers, listeners and commands in a fixed
 * order, because each step reads what the previous ones assigned.
 */
public class OnePVP extends JavaPlugin {

    // ============================================================
    // INSTÂNCIA ESTÁTICA (Singleton pattern via static)
    // ============================================================
    private static OnePVP instance;

    // ============================================================
    // MANAGERS E SERVIÇOS
    // ============================================================
    private ConfigManager  configManager;
    private PlayerManager  playerManager;
    private PvpGlobalManager pvpGlobalManager;
    private ClanManager    clanManager;
    private ApostaManager  apostaManager;
    private StorageProvider storage;

    // ============================================================
    // UPDATE CHECKER
    // ============================================================
    private UpdateChecker updateChecker;

    // ============================================================
    // LIFECYCLE — ENABLE
    // ============================================================

    @Override
    public void onEnable() {
        // Assigned first so getInstance() already returns this plugin to anything created later in
        // onEnable.
        instance = this;

        long inicio = System.currentTimeMillis();

        // 1. Salva config padrão se não existir
        saveDefaultConfig();

        // 2. Inicializa o ConfigManager
        configManager = new ConfigManager(this);
        // Must come before inicializarStorage, which reads the storage type and file name from
        // this manager.
        getLogger().info("[OnePVP] Configurações carregadas.");

        // 3. Inicializa o storage
        inicializarStorage();

        // 4. Inicializa os managers
        pvpGlobalManager = new PvpGlobalManager(this);
        // PlayerManager and ClanManager receive the storage provider, so inicializarStorage must
        // have run first or they would get null.
        playerManager    = new PlayerManager(this, storage);
        clanManager      = new ClanManager(this, storage);
        apostaManager    = new ApostaManager(this);
        getLogger().info("[OnePVP] Managers inicializados.");

        // 5. Registra os listeners
        getServer().getPluginManager().registerEvents(new PvpListener(this), this);
        // Listeners are registered only after every manager is assigned, so the getters return
        // non-null once events start arriving.
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getLogger().info("[OnePVP] Listeners registrados.");

        // 6. Registra os comandos
        registrarComandos();
        getLogger().info("[OnePVP] Comandos registrados.");

        // 7. Inicia o sistema de auto-save periódico
        iniciarAutoSave();

        // 8. Inicializa e executa o UpdateChecker
        updateChecker = new UpdateChecker(this);
        // The checker is both a listener and a one-off check. It is registered before
        // checkForUpdates runs.
        getServer().getPluginManager().registerEvents(updateChecker, this);
        updateChecker.checkForUpdates();

        // 9. Informa se o PlaceholderAPI está presente e ativado na config
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null
            && configManager.getConfig().getBoolean("papi.ativado", true)) {
            getLogger().info("[OnePVP] PlaceholderAPI detectado e integrado!");
        }

        long fim = System.currentTimeMillis();

        // Mensagem de inicialização bonita no console
        getLogger().info("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        getLogger().info("║      OnePVP v" + getDescription().getVersion() + " habilitado!       ║");
        getLogger().info("║   Modrinth: modrinth.com/project/     ║");
        getLogger().info("║              AntFvWBZ                 ║");
        getLogger().info("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        getLogger().info("[OnePVP] Inicializado em " + (fim - inicio) + "ms.");
    }

    // ============================================================
    // LIFECYCLE — DISABLE
    // ============================================================

    @Override
    public void onDisable() {
        // Salva todos os dados antes de fechar
        if (playerManager != null) {
            // Fields can still be null if onEnable stopped early, hence the checks. Both managers
            // save before the storage is closed, since they were built on it.
            playerManager.salvarTodos();
            getLogger().info("[OnePVP] Dados dos jogadores salvos.");
        }

        if (clanManager != null) {
            clanManager.salvarTodos();
            getLogger().info("[OnePVP] Dados dos clãs salvos.");
        }

        // Closed last. Any save ordered after this point would run against a closed provider.
        if (storage != null) {
            storage.fechar();
            getLogger().info("[OnePVP] Conexão com storage fechada.");
        }

        getLogger().info("[OnePVP] Plugin desabilitado com sucesso.");
    }

    // ============================================================
    // INICIALIZAÇÃO DO STORAGE
    // ============================================================

    /**
     * Cria o provider de storage baseado no tipo configurado.
     * Usa SQLite por padrão.
     */
    private void inicializarStorage() {
        String tipo = configManager.getStorageTipo();

        // Only "sqlite", in any letter case, is recognised. Every other value takes the fallback
        // branch.
        if (tipo.equalsIgnoreCase("sqlite")) {
            storage = new SQLiteStorage(this, configManager.getSqliteArquivo());
        } else {
            // Fallback para SQLite se o tipo for desconhecido
            getLogger().warning("[OnePVP] Tipo de storage desconhecido: '" + tipo + "'. Usando SQLite como fallback.");
            // The fallback uses a fixed file name and ignores the configured SQLite file.
            storage = new SQLiteStorage(this, "onepvp_data.db");
        }

        // Inicializa o storage
        storage.inicializar();
        // Logs the configured type as written, so an unknown type is printed here even though
        // SQLite was used.
        getLogger().info("[OnePVP] Storage (" + tipo.toUpperCase() + ") inicializado.");
    }

    // ============================================================
    // REGISTRO DE COMANDOS
    // ============================================================

    /**
     * Instancia e registra todos os executores de comandos.
     * Cada comando tem um executor e um tab completer (podem ser a mesma classe).
     */
    private void registrarComandos() {
        // Instancia as classes de comando (cada uma implementa CommandExecutor + TabCompleter)
        PvpCommand pvpCmd          = new PvpCommand(this);
        PvpGlobalCommand pvpGlobalCmd = new PvpGlobalCommand(this);
        ClanCommand clanCmd        = new ClanCommand(this);
        ApostaCommand apostaCmd    = new ApostaCommand(this);
        RankCommand rankCmd        = new RankCommand(this);
        OnePVPCommand onepvpCmd    = new OnePVPCommand(this);

        // Registra os comandos no Bukkit
        bind("pvp",       pvpCmd,       pvpCmd);
        bind("pvpglobal", pvpGlobalCmd, pvpGlobalCmd);
        bind("clan",      clanCmd,      clanCmd);
        bind("aposta",    apostaCmd,    apostaCmd);
        bind("rank",      rankCmd,      rankCmd);
        bind("onepvp",    onepvpCmd,    onepvpCmd);
    }

    /**
     * Helper para registrar um executor e tab completer em um comando do plugin.yml.
     */
    private void bind(String nome, CommandExecutor executor,
                       TabCompleter tabCompleter) {
        // getCommand returns null when the name is not declared in plugin.yml. That command is
        // skipped with a warning and the others still bind.
        PluginCommand cmd = getCommand(nome);
        if (cmd != null) {
            cmd.setExecutor(executor);
            cmd.setTabCompleter(tabCompleter);
        } else {
            getLogger().warning("[OnePVP] Comando '" + nome + "' não encontrado no plugin.yml!");
        }
    }

    // ============================================================
    // AUTO-SAVE PERIÓDICO
    // ============================================================

    /**
     * Agenda o salvamento periódico de todos os dados dos jogadores e clãs.
     */
    private void iniciarAutoSave() {
        int intervalSegs = configManager.getAutoSaveInterval();
        // 20 ticks per second; the long literal keeps the product in long. Example: 300 s gives
        // 6000 ticks.
        long intervalTicks = intervalSegs * 20L; // segundos → ticks

        // Executa de forma assíncrona
        getServer().getScheduler().runTaskTimerAsynchronously(this, () -> {
            playerManager.salvarTodos();
            clanManager.salvarTodos();

            // Logged only in debug mode, to avoid one console line per interval.
            if (configManager.isDebug()) {
                getLogger().info("[OnePVP] Auto-save executado.");
            }
        }, intervalTicks, intervalTicks);
    }

    // ============================================================
    // GETTERS ESTÁTICOS E DE INSTÂNCIA
    // ============================================================

    /** Retorna a instância global do plugin */
    public static OnePVP getInstance() {
        // Null until onEnable has run.
        return instance;
    }

    public ConfigManager getConfigManager() { return configManager; }
    public PlayerManager getPlayerManager()  { return playerManager; }
    public PvpGlobalManager getPvpGlobalManager() { return pvpGlobalManager; }
    public ClanManager getClanManager()      { return clanManager; }
    public ApostaManager getApostaManager()  { return apostaManager; }
    public StorageProvider getStorage()      { return storage; }
    public UpdateChecker getUpdateChecker()  { return updateChecker; }
}
