// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** Called by the stand-in server after it creates the plugin, before onEnable. */
    public final void iniciar(Server server, PluginDescriptionFile description, File dataFolder,
                              ClassLoader classLoader, Map<String, PluginCommand> commands) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.commands = commands;
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    /** plugins/<name>/ under the server's folder. */
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return Logger.getLogger(description.getName()); }

    /** The command of this name declared in plugin.yml, or null. */
    public PluginCommand getCommand(String nome) { return commands.get(nome); }

    /** Copies the config.yml packed with the plugin into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File arquivo = new File(dataFolder, "config.yml");
        if (arquivo.exists()) return;
        try (InputStream padrao = classLoader.getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(padrao, arquivo.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() { config = FileConfiguration.carregar(new File(dataFolder, "config.yml")); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
