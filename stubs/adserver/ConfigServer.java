// Stand-in for the SDK's config server (https://sdk.example in AdConfigManager), which can't be
// had here: a small working replacement on 127.0.0.1. It decrypts each request with AesCipher and
// answers with AesCipher's envelope. The keys, cache times and the loader and player JSON come
// from a data file (config.json beside this file); "{server}" in it becomes this server's address.
// Any other path serves placeholder.png or a 404, each with a Date header, so the property
// trackers can ask it for the date.
// Run: java adserver.ConfigServer [port, 0 to choose] [data file]
package adserver;

import com.ad.sdk.request.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigServer {

    public static final String DEFAULT_DATA = "stubs/adserver/config.json";
    private static final String PLACEHOLDER = "stubs/adserver/placeholder.png";

    private final HttpServer server;
    private final JSONObject data;
    private final byte[] placeholder;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private ConfigServer(int port, String dataFile) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)
                .replace("{server}", url()));
        placeholder = Files.readAllBytes(Paths.get(PLACEHOLDER));
        server.createContext("/sdk/v1/ad/init", handle(this::init));
        server.createContext("/sdk/v1/ad/reqAd", handle(this::reqAd));
        server.createContext("/", handle(this::file));
        server.start();
    }

    public static ConfigServer start(int port, String dataFile) throws Exception {
        return new ConfigServer(port, dataFile);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void init(HttpExchange exchange) throws Exception {
        if (readRequest(exchange) == null) {
            reply(exchange, new JSONObject().put("code", 400));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject body = new JSONObject().put("token", token).put("app_info", data.get("app_info"));
        reply(exchange, new JSONObject().put("code", 200).put("data", body));
    }

    private void reqAd(HttpExchange exchange) throws Exception {
        JSONObject request = readRequest(exchange);
        if (request == null) {
            reply(exchange, new JSONObject().put("code", 400));
        } else if (!tokens.contains(request.optString("token"))) {
            reply(exchange, new JSONObject().put("code", 406));
        } else {
            JSONObject body = new JSONObject()
                    .put("loader", data.get("loader"))
                    .put("player", data.get("player"))
                    .put("cache_tm", data.get("cache_tm"));
            reply(exchange, new JSONObject().put("code", 200).put("data", body));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/placeholder.png")) {
            send(exchange, 200, placeholder);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /** The decrypted JSON body, or null when it can't be decrypted. */
    private static JSONObject readRequest(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return new JSONObject(AesCipher.decrypt(body));
        } catch (Exception e) {
            return null;
        }
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static HttpHandler handle(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
        };
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, AesCipher.encrypt(json.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ConfigServer configServer = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("ConfigServer on " + configServer.url());
    }
}
