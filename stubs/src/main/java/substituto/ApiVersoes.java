// Stand-in for the Modrinth API's version list, GET /v2/project/<id>/version, so that the update
// check can be tried here. It answers from a JSON file that maps each project id to its versions,
// newest first; it is not the real service.
package substituto;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ApiVersoes {

    private final HttpServer http;

    /** Listens on this machine; port 0 takes a free one. */
    public ApiVersoes(int porta, Path arquivo) throws IOException {
        JsonObject projetos;
        try (Reader leitor = Files.newBufferedReader(arquivo)) {
            projetos = JsonParser.parseReader(leitor).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        http.createContext("/v2/project/", troca -> {
            // "/v2/project/<id>/version" splits into "", "v2", "project", id, "version".
            String[] partes = troca.getRequestURI().getPath().split("/");
            JsonElement versoes = partes.length == 5 && partes[4].equals("version") ? projetos.get(partes[3]) : null;
            byte[] corpo = (versoes != null ? versoes.toString() : "{\"error\":\"not_found\"}")
                    .getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json");
            troca.sendResponseHeaders(versoes != null ? 200 : 404, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
        http.start();
    }

    /** The address to put in config.yml as atualizacoes.api-url. */
    public String getEndereco() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
    }

    /** Arguments: the port and the JSON file. */
    public static void main(String[] args) throws IOException {
        ApiVersoes api = new ApiVersoes(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("API de versões em " + api.getEndereco() + " (Ctrl+C para parar)");
    }
}
