// Stand-in for a player on the Paper server: what the player is sent is printed to the console
// with the player's name and kept, as plain text, for the tests.
package substituto;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

public final class Jogador implements Player {

    static final double SAUDE_MAXIMA = 20.0;

    private final Servidor servidor;
    private final UUID uuid;
    private final String nome;
    private final List<String> recebidas = new CopyOnWriteArrayList<>();
    double saude = SAUDE_MAXIMA;
    Player matador;
    boolean online = true;

    Jogador(Servidor servidor, UUID uuid, String nome) {
        this.servidor = servidor;
        this.uuid = uuid;
        this.nome = nome;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return nome; }
    @Override public boolean isOnline() { return online; }
    @Override public Component displayName() { return Component.text(nome); }
    @Override public double getHealth() { return saude; }
    /**
     * Any attribute gives a fixed 20 here; on Paper, getAttribute reads the player's own value and
     * gives null for an attribute the player lacks.
     */
    @Override public AttributeInstance getAttribute(Attribute atributo) { return () -> SAUDE_MAXIMA; }
    @Override public Player getKiller() { return matador; }
    @Override public boolean hasPermission(String permissao) { return servidor.temPermissao(nome, permissao); }

    @Override public void sendMessage(String mensagem) { receber("", legado(mensagem)); }
    @Override public void sendMessage(Component mensagem) { receber("", mensagem); }
    @Override public void sendActionBar(Component mensagem) { receber("barra: ", mensagem); }

    @Override
    public void showTitle(Title titulo) {
        receber("título: ", titulo.title().append(Component.text(" / ")).append(titulo.subtitle()));
    }

    private void receber(String tipo, Component mensagem) {
        String texto = tipo + PlainTextComponentSerializer.plainText().serialize(mensagem);
        recebidas.add(texto);
        System.out.println("[" + nome + "] " + texto);
    }

    /** Everything this player was sent, as plain text, oldest first. */
    public List<String> getRecebidas() { return recebidas; }

    static Component legado(String texto) {
        return LegacyComponentSerializer.legacySection().deserialize(texto);
    }
}
