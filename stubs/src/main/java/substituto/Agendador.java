// Stand-in for the Paper server's scheduler: ticks are counted by whoever drives it (the console's
// main loop, 20 a second, or a test), not by the real server.
package substituto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Agendador implements BukkitScheduler {

    private static final class Tarefa {
        final Runnable acao;
        final boolean assincrona;
        final long periodo;
        long proximoTick;

        Tarefa(Runnable acao, boolean assincrona, long periodo, long proximoTick) {
            this.acao = acao;
            this.assincrona = assincrona;
            this.periodo = periodo;
            this.proximoTick = proximoTick;
        }
    }

    private final List<Tarefa> tarefas = new ArrayList<>();
    private final List<Future<?>> emAndamento = new CopyOnWriteArrayList<>();
    private final ExecutorService assincrono = Executors.newCachedThreadPool(acao -> {
        Thread thread = new Thread(acao, "Assincrono");
        thread.setDaemon(true);
        return thread;
    });
    private long tickAtual;

    private synchronized void agendar(Runnable acao, boolean assincrona, long atraso, long periodo) {
        tarefas.add(new Tarefa(acao, assincrona, periodo, tickAtual + Math.max(1, atraso)));
    }

    /**
     * The plugin argument is ignored here; Bukkit ties each task to its plugin and throws if that
     * plugin is not enabled.
     */
    @Override public void runTask(Plugin plugin, Runnable tarefa) { agendar(tarefa, false, 1, 0); }
    @Override public void runTaskLater(Plugin plugin, Runnable tarefa, long atraso) { agendar(tarefa, false, atraso, 0); }
    @Override public void runTaskAsynchronously(Plugin plugin, Runnable tarefa) { agendar(tarefa, true, 1, 0); }

    @Override
    public void runTaskTimerAsynchronously(Plugin plugin, Runnable tarefa, long atraso, long periodo) {
        // A period of 0 makes this a one-shot task here, while Bukkit's scheduler turns a period
        // of 0 into 1 and repeats the task every tick.
        agendar(tarefa, true, atraso, periodo);
    }

    /** One tick of the main thread: runs the tasks due now and hands the asynchronous ones off. */
    public void tick() {
        List<Tarefa> devidas = new ArrayList<>();
        synchronized (this) {
            tickAtual++;
            for (Iterator<Tarefa> it = tarefas.iterator(); it.hasNext(); ) {
                Tarefa tarefa = it.next();
                if (tarefa.proximoTick > tickAtual) continue;
                devidas.add(tarefa);
                if (tarefa.periodo > 0) tarefa.proximoTick = tickAtual + tarefa.periodo;
                else it.remove();
            }
        }
        for (Tarefa tarefa : devidas) {
            if (tarefa.assincrona) emAndamento.add(assincrono.submit(() -> executar(tarefa.acao)));
            else executar(tarefa.acao);
        }
    }

    /** Runs this many ticks, each one waiting for the asynchronous work that it started. */
    public void avancar(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick();
            aguardarAssincronas();
        }
    }

    public void aguardarAssincronas() {
        for (Future<?> tarefa : emAndamento) {
            try {
                tarefa.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
            emAndamento.remove(tarefa);
        }
    }

    /** Drops every task, as the server does when it disables the plugin. */
    synchronized void encerrar() {
        tarefas.clear();
        assincrono.shutdown();
    }

    private static void executar(Runnable acao) {
        try {
            acao.run();
        } catch (RuntimeException e) {
            Logger.getLogger("Servidor").log(Level.SEVERE, "Uma tarefa falhou", e);
        }
    }
}
