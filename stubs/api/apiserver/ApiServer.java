// Stand-in for the app's HTTP API, which can't be had here: a small server on 127.0.0.1 that
// answers the calls the app makes from the users, clients and cameras of data.json beside it.
// A login issues a new JWT-shaped token and makes the user's earlier one invalid.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApiServer {

    private static HttpServer server;

    private final JsonObject data;
    private final Map<String, JsonObject> userByToken = new HashMap<>();
    private final Map<String, String> tokenByEmail = new HashMap<>();
    private final Set<String> acceptedTerms = new HashSet<>();
    private int issued;

    private ApiServer(JsonObject data) {
        this.data = data;
    }

    /**
     * Starts the server on the port once in this process; later calls do nothing.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/api/apiserver/data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        ApiServer api = new ApiServer(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/authenticate-v5")) {
            authenticate(exchange, query);
            return;
        }
        if (path.equals("/v1/token/validate")) {
            JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String token = body == null || !body.has("token") ? null : body.get("token").getAsString();
            boolean latest = token != null && userByToken.containsKey(token);
            send(exchange, latest ? 200 : 401, latest ? "\"valid\"" : "\"invalid\"");
            return;
        }
        JsonObject user = userByToken.get(query.get("token"));
        if (user == null) {
            send(exchange, 401, "{\"error\":\"token inválido\"}");
        } else if (path.equals("/api/cameras-v3")) {
            send(exchange, 200, cameras(user, null).toString());
        } else if (path.equals("/api/cameras/filters-v2")) {
            send(exchange, 200, cameras(user, Long.valueOf(query.get("client_id"))).toString());
        } else if (path.equals("/api/clients")) {
            JsonArray clients = new JsonArray();
            for (JsonElement client : data.getAsJsonArray("clients")) {
                if (user.getAsJsonArray("clients").contains(client.getAsJsonObject().get("id"))) clients.add(client);
            }
            send(exchange, 200, clients.toString());
        } else if (path.equals("/api/terms") && exchange.getRequestMethod().equals("POST")) {
            acceptedTerms.add(user.get("email").getAsString());
            send(exchange, 200, "{\"success\":true}");
        } else {
            send(exchange, 404, "{\"error\":\"não encontrado\"}");
        }
    }

    private void authenticate(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject user = null;
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.get("email").getAsString().equalsIgnoreCase(String.valueOf(query.get("email")))) user = candidate;
        }
        if (user == null || !user.get("password").getAsString().equals(query.get("password"))) {
            send(exchange, 401, "{\"error\":\"e-mail ou senha inválidos\"}");
            return;
        }
        if ("true".equals(query.get("check_access")) && !user.get("access").getAsBoolean()) {
            send(exchange, 403, "{\"error\":\"sem acesso\"}");
            return;
        }
        String email = user.get("email").getAsString();
        userByToken.remove(tokenByEmail.get(email));
        String token = token(user);
        userByToken.put(token, user);
        tokenByEmail.put(email, token);

        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.remove("access");
        answer.remove("clients");
        answer.addProperty("token", token);
        answer.addProperty("hasToAcceptTerms", user.get("hasToAcceptTerms").getAsBoolean() && !acceptedTerms.contains(email));
        send(exchange, 200, answer.toString());
    }

    /**
     * header.payload.signature, each part URL-safe Base64 without padding, as in a JWT; the payload
     * names the user.
     */
    private String token(JsonObject user) {
        JsonObject payload = new JsonObject();
        payload.addProperty("userId", user.get("userId").getAsString());
        payload.addProperty("email", user.get("email").getAsString());
        payload.addProperty("jti", ++issued);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(Integer.toHexString(payload.hashCode()).getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray cameras(JsonObject user, Long clientId) {
        JsonArray cameras = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("cameras")) {
            JsonElement client = element.getAsJsonObject().get("client_id");
            if (user.getAsJsonArray("clients").contains(client) && (clientId == null || client.getAsLong() == clientId)) {
                cameras.add(element);
            }
        }
        return cameras;
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
