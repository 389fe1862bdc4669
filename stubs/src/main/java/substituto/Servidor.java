// Stand-in for the Paper server: loads one plugin from its jar (or a classes folder) through its
// plugin.yml, fires the events that the plugin listens to, ticks a scheduler and reads console
// lines. It is not the real server and runs no world.
package substituto;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Servidor implements Server, PluginManager {

    static {
        // One line a record on standard output: "[INFO] message".
        Logger raiz = Logger.getLogger("");
        for (Handler handler : raiz.getHandlers()) raiz.removeHandler(handler);
        raiz.addHandler(new Handler() {
            @Override
            public void publish(LogRecord registro) {
                System.out.println("[" + registro.getLevel() + "] " + registro.getMessage());
                if (registro.getThrown() != null) registro.getThrown().printStackTrace(System.out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    private record Manipulador(Listener listener, Method metodo, EventHandler anotacao) {}

    private final File pasta;
    private final Agendador agendador = new Agendador();
    private final List<Jogador> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> vistos = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    /** Commands by name and by alias. */
    private final Map<String, PluginCommand> comandos = new HashMap<>();
    private final Map<String, String> padroesPermissao = new HashMap<>();
    private final List<Manipulador> manipuladores = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String mensagem) { System.out.println(texto(Jogador.legado(mensagem))); }
        // The console passes every permission check, even one whose default is false; on Bukkit
        // the console counts as an operator, so such a permission stays false for it.
        @Override public boolean hasPermission(String permissao) { return true; }
    };
    private JavaPlugin plugin;
    private volatile boolean ativo;

    /** The server's folder: plugins go to plugins/<name>/ under it. */
    public Servidor(File pasta) {
        this.pasta = pasta;
    }

    // ============================================================
    // PLUGIN
    // ============================================================

    /** Loads the plugin from its jar or classes folder and enables it. */
    public void iniciar(File arquivoPlugin) throws Exception {
        URLClassLoader carregador = new URLClassLoader(new URL[] {arquivoPlugin.toURI().toURL()},
                getClass().getClassLoader());
        PluginDescriptionFile descricao;
        try (InputStream yml = carregador.findResource("plugin.yml").openStream()) {
            descricao = new PluginDescriptionFile(new Yaml().load(yml));
        }

        Map<String, PluginCommand> doPlugin = new HashMap<>();
        descricao.getCommands().forEach((nome, opcoes) -> {
            PluginCommand comando = new PluginCommand();
            doPlugin.put(nome, comando);
            comandos.put(nome.toLowerCase(), comando);
            if (opcoes != null && opcoes.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> comandos.put(alias.toString().toLowerCase(), comando));
            }
        });
        descricao.getPermissions().forEach((nome, opcoes) ->
                padroesPermissao.put(nome, String.valueOf(opcoes.get("default"))));

        plugin = (JavaPlugin) carregador.loadClass(descricao.getMain()).getDeclaredConstructor().newInstance();
        plugin.iniciar(this, descricao, new File(pasta, "plugins/" + descricao.getName()), carregador, doPlugin);
        // Only now does Bukkit point at this server, so static Bukkit calls in the plugin's
        // constructor would find none; the real server is set before any plugin is loaded.
        Bukkit.setServer(this);
        ativo = true;
        plugin.onEnable();
    }

    /** Waits for running asynchronous work, disables the plugin and drops its tasks. */
    public void parar() {
        ativo = false;
        agendador.aguardarAssincronas();
        plugin.onDisable();
        agendador.encerrar();
    }

    @Override
    public void registerEvents(Listener listener, Plugin dono) {
        // Only public methods are scanned; Bukkit also registers @EventHandler methods declared
        // non-public in the listener's own class.
        for (Method metodo : listener.getClass().getMethods()) {
            EventHandler anotacao = metodo.getAnnotation(EventHandler.class);
            if (anotacao != null && metodo.getParameterCount() == 1) {
                manipuladores.add(new Manipulador(listener, metodo, anotacao));
            }
        }
        manipuladores.sort(Comparator.comparing(manipulador -> manipulador.anotacao().priority()));
    }

    /** Hands the event to its handlers, in priority order, and returns it. */
    public <T> T disparar(T evento) {
        for (Manipulador manipulador : manipuladores) {
            if (!manipulador.metodo().getParameterTypes()[0].isInstance(evento)) continue;
            if (manipulador.anotacao().ignoreCancelled() && evento instanceof Cancellable c && c.isCancelled()) continue;
            try {
                manipulador.metodo().invoke(manipulador.listener(), evento);
            } catch (InvocationTargetException e) {
                Logger.getLogger("Servidor").log(Level.SEVERE, "Erro ao tratar " + evento.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return evento;
    }

    @Override
    public Plugin getPlugin(String nome) {
        return plugin != null && plugin.getDescription().getName().equals(nome) ? plugin : null;
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public Agendador getScheduler() { return agendador; }

    // ============================================================
    // JOGADORES
    // ============================================================

    /** A player joins, with the UUID that an offline-mode server gives to that name. */
    public Jogador entrar(String nome) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + nome).getBytes(StandardCharsets.UTF_8));
        Jogador jogador = new Jogador(this, uuid, nome);
        online.add(jogador);
        vistos.put(uuid, nome);
        disparar(new PlayerJoinEvent(jogador));
        return jogador;
    }

    public void sair(Jogador jogador) {
        disparar(new PlayerQuitEvent(jogador));
        online.remove(jogador);
        jogador.online = false;
    }

    /** A hit that is not cancelled lowers the victim's health; at 0 the victim dies and respawns. */
    public void golpear(Jogador atacante, Jogador vitima, double dano) {
        if (disparar(new EntityDamageByEntityEvent(atacante, vitima, dano)).isCancelled()) return;
        vitima.saude = Math.max(0.0, vitima.saude - dano);
        if (vitima.saude > 0) return;
        vitima.matador = atacante;
        disparar(new PlayerDeathEvent(vitima));
        // The victim is at full health again as soon as the death event returns; on a real server
        // the player stays dead until respawning.
        vitima.saude = Jogador.SAUDE_MAXIMA;
    }

    /** Chat: unless cancelled, every online player gets what the event's renderer gives. */
    public void falar(Jogador jogador, String texto) {
        // The chat event is fired on the caller's thread, the console's main loop, while Paper
        // fires it off the main thread.
        AsyncChatEvent evento = disparar(new AsyncChatEvent(jogador, Component.text(texto)));
        if (evento.isCancelled()) return;
        for (Jogador leitor : online) {
            leitor.sendMessage(evento.renderer().render(jogador, jogador.displayName(), evento.message(), leitor));
        }
    }

    boolean temPermissao(String nome, String permissao) {
        boolean op = ops.contains(nome.toLowerCase());
        return switch (padroesPermissao.getOrDefault(permissao, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** The online player with this name. */
    public Jogador jogador(String nome) {
        return online.stream().filter(j -> j.getName().equalsIgnoreCase(nome)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Jogador não está online: " + nome));
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return online.stream().filter(j -> j.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String nome) {
        Jogador maisProximo = null;
        for (Jogador jogador : online) {
            if (jogador.getName().equalsIgnoreCase(nome)) return jogador;
            if (jogador.getName().toLowerCase().startsWith(nome.toLowerCase())
                    && (maisProximo == null || jogador.getName().length() < maisProximo.getName().length())) {
                maisProximo = jogador;
            }
        }
        return maisProximo;
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(online); }
    @Override public OfflinePlayer getOfflinePlayer(UUID uuid) { return () -> vistos.get(uuid); }

    // ============================================================
    // COMANDOS E CONSOLE
    // ============================================================

    /** Runs "command args..." (without the slash) for this sender. */
    public void executarComando(CommandSender remetente, String linha) {
        String[] partes = linha.trim().split(" +");
        PluginCommand comando = comandos.get(partes[0].toLowerCase());
        if (comando == null) {
            remetente.sendMessage("Comando desconhecido: /" + partes[0]);
            return;
        }
        // The executor's boolean is ignored and no command permission is checked first; Bukkit
        // checks it and sends the command's usage when the executor returns false.
        comando.getExecutor().onCommand(remetente, comando, partes[0], Arrays.copyOfRange(partes, 1, partes.length));
    }

    /** The completions for "command args..." as typed so far; a trailing space starts a new argument. */
    public List<String> completar(CommandSender remetente, String linha) {
        String[] partes = linha.split(" ", -1);
        PluginCommand comando = comandos.get(partes[0].toLowerCase());
        if (comando == null) return List.of();
        // The completer is called directly; Bukkit falls back to the names of online players when
        // a command has no completer or its completer returns null.
        return comando.getTabCompleter().onTabComplete(remetente, comando, partes[0], Arrays.copyOfRange(partes, 1, partes.length));
    }

    /**
     * One console line: join, quit or op with a name; "hit attacker victim damage"; "tab name /cmd
     * args"; "name /cmd args"; "/cmd args" for the console; "name say text"; stop.
     */
    public void executarLinha(String linha) {
        String[] partes = linha.stripLeading().split(" ", 2);
        String palavra = partes[0];
        String resto = partes.length > 1 ? partes[1] : "";
        try {
            switch (palavra) {
                case "" -> { }
                case "join" -> entrar(resto.trim());
                case "quit" -> sair(jogador(resto.trim()));
                case "op" -> ops.add(resto.trim().toLowerCase());
                case "stop" -> parar();
                case "hit" -> {
                    String[] golpe = resto.trim().split(" +");
                    golpear(jogador(golpe[0]), jogador(golpe[1]), Double.parseDouble(golpe[2]));
                }
                case "tab" -> {
                    String[] tab = resto.split(" ", 2);
                    System.out.println("[" + tab[0] + "] " + completar(jogador(tab[0]), tab[1].substring(1)));
                }
                default -> {
                    if (palavra.startsWith("/")) executarComando(console, linha.trim().substring(1));
                    else if (resto.startsWith("/")) executarComando(jogador(palavra), resto.substring(1));
                    else if (resto.startsWith("say ")) falar(jogador(palavra), resto.substring(4));
                    else System.out.println("Linha desconhecida: " + linha);
                }
            }
        } catch (RuntimeException e) {
            Logger.getLogger("Servidor").log(Level.WARNING, "Linha não executada: " + linha, e);
        }
    }

    private static String texto(Component componente) {
        return PlainTextComponentSerializer.plainText().serialize(componente);
    }

    /** Starts the server with the plugin jar given, then reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        Servidor servidor = new Servidor(new File("."));
        servidor.iniciar(new File(args[0]));

        BlockingQueue<String> linhas = new LinkedBlockingQueue<>();
        Thread leitor = new Thread(() -> {
            try (BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String linha; (linha = entrada.readLine()) != null; ) linhas.add(linha);
            } catch (java.io.IOException ignorada) {
                // The end of input stops the server, like an error reading it.
            }
            linhas.add("stop");
        }, "Console");
        leitor.setDaemon(true);
        leitor.start();

        // The main thread: console lines, then the scheduler's tick, 20 times a second.
        while (servidor.ativo) {
            for (String linha; servidor.ativo && (linha = linhas.poll()) != null; ) servidor.executarLinha(linha);
            if (servidor.ativo) servidor.agendador.tick();
            Thread.sleep(50);
        }
        System.exit(0);
    }
}
