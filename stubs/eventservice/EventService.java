// Stand-in for the app's event service (the JSON:API at Constant.API_URL and the anonymous login at
// Constant.ANONYMOUS_URL), which cannot be reached from here: a small HTTP server on 127.0.0.1
// that serves and stores records per endpoint, loaded from a JSON data file.
package eventservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Records are {"id", "type", "attributes"} maps, held by endpoint in the order they came.
 * GET /endpoint and GET /endpoint/id answer {"data": [...], "included": [tiers named by tierId]}
 * with an ETag; POST /endpoint stores the posted object; POST /anonymous hands out a token.
 */
public class EventService {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .disableHtmlEscaping()
            .create();

    private final Map<String, Map<String, Map<String, Object>>> records = new HashMap<>();
    private final Map<String, String> authorizations = new HashMap<>();
    private final HttpServer server;

    private EventService(Reader data) throws IOException {
        Map<String, List<Map<String, Object>>> file = GSON.fromJson(data,
                new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        for (Map.Entry<String, List<Map<String, Object>>> entry : file.entrySet()) {
            for (Map<String, Object> record : entry.getValue()) {
                endpoint(entry.getKey()).put((String) record.get("id"), record);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static EventService start(String dataFilePath) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFilePath), StandardCharsets.UTF_8)) {
            return new EventService(reader);
        }
    }

    /** The base address, ending in "/", e.g. "http://127.0.0.1:40123/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void put(String endpoint, String id, Map<String, Object> attributes) {
        endpoint(endpoint).put(id, record(id, endpoint, attributes));
    }

    public synchronized void remove(String endpoint, String id) {
        endpoint(endpoint).remove(id);
    }

    /** The Authorization header of the last request to this path (e.g. "/event"), or null. */
    public synchronized String authorization(String path) {
        return authorizations.get(path);
    }

    private Map<String, Map<String, Object>> endpoint(String name) {
        return records.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private static Map<String, Object> record(String id, String type, Map<String, Object> attributes) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", id);
        record.put("type", type);
        record.put("attributes", attributes);
        return record;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        authorizations.put(path, exchange.getRequestHeaders().getFirst("Authorization"));
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String method = exchange.getRequestMethod();
        try {
            if (parts[0].isEmpty() || parts.length > 2) {
                respond(exchange, 404, "{}");
            } else if (method.equals("GET") && parts.length == 1) {
                respond(exchange, 200, envelope(new ArrayList<>(endpoint(parts[0]).values())));
            } else if (method.equals("GET") && parts.length == 2) {
                Map<String, Object> record = endpoint(parts[0]).get(parts[1]);
                if (record == null) {
                    respond(exchange, 404, "{}");
                } else {
                    List<Map<String, Object>> data = new ArrayList<>();
                    data.add(record);
                    respond(exchange, 200, envelope(data));
                }
            } else if (method.equals("POST") && parts.length == 1 && parts[0].equals("anonymous")) {
                Map<String, Object> user = readBody(exchange);
                String token = UUID.randomUUID().toString();
                user.put("token", token);
                user.put("fbToken", UUID.randomUUID().toString());
                user.put("username", "anonymous-" + token.substring(0, 8));
                respond(exchange, 200, GSON.toJson(user));
            } else if (method.equals("POST") && parts.length == 1) {
                Map<String, Object> attributes = readBody(exchange);
                Object id = attributes.remove("id");
                String key = id != null ? id.toString() : UUID.randomUUID().toString();
                put(parts[0], key, attributes);
                List<Map<String, Object>> data = new ArrayList<>();
                data.add(endpoint(parts[0]).get(key));
                respond(exchange, 200, envelope(data));
            } else {
                respond(exchange, 405, "{}");
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, GSON.toJson(e.toString()));
        }
    }

    /** {"data": records, "included": the tier records that they name by tierId, once each}. */
    private String envelope(List<Map<String, Object>> data) {
        Map<String, Map<String, Object>> included = new LinkedHashMap<>();
        for (Map<String, Object> record : data) {
            Object attributes = record.get("attributes");
            Object tierId = attributes instanceof Map ? ((Map<?, ?>) attributes).get("tierId") : null;
            Map<String, Object> tier = tierId != null ? endpoint("tier").get(tierId.toString()) : null;
            if (tier != null) {
                included.put(tierId.toString(), tier);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        body.put("included", new ArrayList<>(included.values()));
        return GSON.toJson(body);
    }

    private static Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            Map<String, Object> body = GSON.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            if (body == null) {
                throw new IllegalArgumentException("empty body");
            }
            return body;
        }
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("ETag", "\"" + sha1(bytes) + "\"");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
