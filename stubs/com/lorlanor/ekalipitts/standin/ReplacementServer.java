/*
 * Stand-in for the app's three servers: the registration server
 * (worddb/post_api/registeruser.php), the licence activation server
 * (ccavenue/transDetails/activateProductV3.php) and the word-sync server
 * (worddb/post_api/getwords.php). Runs start it on 127.0.0.1 and point the app at it through the
 * "ekalipi.server" system property.
 */
package com.lorlanor.ekalipitts.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A small HTTP server on 127.0.0.1 (any free port) that answers POSTs whose path ends with one of
 * the app's three endpoints, whatever comes before it:
 * <ul>
 * <li>.../worddb/post_api/registeruser.php: registers the user: {"success":true,...}.</li>
 * <li>.../ccavenue/transDetails/activateProductV3.php: a licence server that refuses every key:
 * {"status":1,...}, which the activation screen reports as an invalid key (it grants only on
 * status 0).</li>
 * <li>.../worddb/post_api/getwords.php: the word list it holds, only the words whose srn is
 * greater than the posted lastSrn, as {"count", "lastSyncTime", "lastSrn", "data": [{"C_SRN",
 * "C_ENGLISH", "C_EKALIPI", "C_OTHER", "C_TIME", "C_COUNTRY"}]}, all values strings.</li>
 * </ul>
 * Any other path is 404, any other method 405, a body that is not a JSON object 400. Every request
 * is kept (method, path, body) for tests to inspect.
 */
public class ReplacementServer {

    public static final String REGISTER_PATH = "/worddb/post_api/registeruser.php";
    public static final String ACTIVATION_PATH = "/ccavenue/transDetails/activateProductV3.php";
    public static final String WORDS_PATH = "/worddb/post_api/getwords.php";

    /** One request the server received. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final String body;

        RecordedRequest(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        /** The body parsed as a JSON object, or null when it is not one. */
        public JsonObject json() {
            return parseObject(body);
        }
    }

    /** One word the word server holds. */
    private static final class Word {
        final int srn;
        final String english;
        final String ekalipi;
        final String other;
        final String country;
        final long time;

        Word(int srn, String english, String ekalipi, String other, String country, long time) {
            this.srn = srn;
            this.english = english;
            this.ekalipi = ekalipi;
            this.other = other;
            this.country = country;
            this.time = time;
        }
    }

    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, Word> words = new TreeMap<>();
    private HttpServer server;

    /** A server holding four words, srn 1..4. */
    public ReplacementServer() {
        addWord(1, "ram", "r\u0101m", "", "IN");
        addWord(2, "sita", "see\u0167\u0101", "", "IN");
        addWord(3, "kumar", "kum\u0101r", "", "IN");
        addWord(4, "amit", "ame\u0167", "", "IN");
    }

    /** Starts listening on 127.0.0.1 at a free port. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** "http://127.0.0.1:PORT", the value for the "ekalipi.server" system property. */
    public synchronized String getBaseUrl() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds the word with this srn, or replaces the one the server holds; its time is now. */
    public void addWord(int srn, String english, String ekalipi, String other, String country) {
        synchronized (words) {
            words.put(srn, new Word(srn, english, ekalipi, other, country, System.currentTimeMillis() / 1000));
        }
    }

    /** Every request received so far, oldest first. */
    public List<RecordedRequest> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received so far whose path ends with pathSuffix, oldest first. */
    public List<RecordedRequest> getRequests(String pathSuffix) {
        List<RecordedRequest> result = new ArrayList<>();
        for (RecordedRequest request : getRequests()) {
            if (request.path.endsWith(pathSuffix)) {
                result.add(request);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange.getRequestBody());
            requests.add(new RecordedRequest(method, path, body));

            boolean known = path.endsWith(REGISTER_PATH) || path.endsWith(ACTIVATION_PATH)
                    || path.endsWith(WORDS_PATH);
            if (!known) {
                send(exchange, 404, error("not found"));
                return;
            }
            if (!"POST".equals(method)) {
                send(exchange, 405, error("method not allowed"));
                return;
            }
            JsonObject json = parseObject(body);
            if (json == null) {
                send(exchange, 400, error("body is not a JSON object"));
                return;
            }
            if (path.endsWith(REGISTER_PATH)) {
                send(exchange, 200, register());
            } else if (path.endsWith(ACTIVATION_PATH)) {
                send(exchange, 200, refuseActivation());
            } else {
                send(exchange, 200, wordsAfter(json));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject register() {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("message", "User registered successfully");
        return result;
    }

    /** The licence server grants nothing: every key is answered with a non-zero status. */
    private static JsonObject refuseActivation() {
        JsonObject result = new JsonObject();
        result.addProperty("status", 1);
        result.addProperty("message", "Invalid activation key");
        return result;
    }

    private JsonObject wordsAfter(JsonObject request) {
        long lastSrn = asLong(request.get("lastSrn"));
        long maxSrn = lastSrn;
        JsonArray data = new JsonArray();
        int total;
        synchronized (words) {
            total = words.size();
            for (Word word : words.values()) {
                if (word.srn <= lastSrn) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("C_SRN", String.valueOf(word.srn));
                item.addProperty("C_ENGLISH", word.english);
                item.addProperty("C_EKALIPI", word.ekalipi);
                item.addProperty("C_OTHER", word.other == null ? "" : word.other);
                item.addProperty("C_TIME", String.valueOf(word.time));
                item.addProperty("C_COUNTRY", word.country == null ? "" : word.country);
                data.add(item);
                maxSrn = Math.max(maxSrn, word.srn);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", String.valueOf(total));
        result.addProperty("lastSyncTime", String.valueOf(System.currentTimeMillis() / 1000));
        result.addProperty("lastSrn", String.valueOf(maxSrn));
        result.add("data", data);
        return result;
    }

    /** A posted number, given as a JSON number or string; anything else counts as 0. */
    private static long asLong(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            return Long.parseLong(element.getAsString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        result.addProperty("message", message);
        return result;
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = new Gson().fromJson(body, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
