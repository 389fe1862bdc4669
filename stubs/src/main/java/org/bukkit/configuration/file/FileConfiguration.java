// Stand-in for the Paper server API: only what OnePVP calls. Not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file read with SnakeYAML; paths use dots between section names ("pvp.tempo"). */
public class FileConfiguration {

    private final Map<?, ?> raiz;

    private FileConfiguration(Map<?, ?> raiz) {
        this.raiz = raiz != null ? raiz : Map.of();
    }

    /** Reads the file; a missing file gives an empty configuration. */
    public static FileConfiguration carregar(File arquivo) {
        if (!arquivo.exists()) return new FileConfiguration(null);
        try (Reader leitor = Files.newBufferedReader(arquivo.toPath())) {
            return new FileConfiguration(new Yaml().load(leitor));
        } catch (IOException e) {
            throw new IllegalStateException("Não foi possível ler " + arquivo, e);
        }
    }

    private Object get(String caminho) {
        Object atual = raiz;
        for (String parte : caminho.split("\\.")) {
            if (!(atual instanceof Map<?, ?> secao)) return null;
            atual = secao.get(parte);
        }
        return atual;
    }

    public String getString(String caminho, String padrao) {
        Object valor = get(caminho);
        return valor == null || valor instanceof Map ? padrao : String.valueOf(valor);
    }

    public int getInt(String caminho, int padrao) {
        return get(caminho) instanceof Number numero ? numero.intValue() : padrao;
    }

    public boolean getBoolean(String caminho, boolean padrao) {
        return get(caminho) instanceof Boolean valor ? valor : padrao;
    }
}
