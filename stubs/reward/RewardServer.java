/*
 * Stand-in for the game's reward server (a game's server, not rebuilt here). It answers the posts to
 * /GameData/GameReward.aspx with the number of rewards waiting for the posted idx, as its starter
 * gave them, 0 otherwise. It listens on the loopback address; the app reaches it through the JVM's
 * http.proxyHost and http.proxyPort.
 */
package reward;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RewardServer {
    /** Starts the server on a free loopback port; waiting maps an idx to its rewards. */
    public static HttpServer start(final Map<String, Integer> waiting) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/GameData/GameReward.aspx", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2)
                    form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            byte[] answer = (waiting.getOrDefault(form.get("idx"), 0) + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }
}
