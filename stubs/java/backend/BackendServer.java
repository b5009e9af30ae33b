/*
 * Stand-in for the app's backend, for local runs and tests only: not the real server. It answers
 * the app's requests from the data files in its data folder (app_data.json, categories.json,
 * pictures.json, privacy.html, images/).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * A small HTTP server on the loopback interface that speaks the app's backend protocol:
 * <ul>
 * <li>POST /app_data (package_name, version_code, fcm_token, user_id): app_data.json, with
 * meta_data made of the categories whose parent_id is "0";</li>
 * <li>POST /pictures (category_id, start, limit): the slice [start, start+limit) of that
 * category's pictures, in file order; statuscode 0 when start or limit is missing or bad;</li>
 * <li>POST /sub_categories (parent_id): the categories under that parent;</li>
 * <li>GET /images/&lt;file&gt;, /images/thumb/&lt;file&gt;, /images/display/&lt;file&gt;: the bytes
 * of images/&lt;file&gt;; GET /privacy.html.</li>
 * </ul>
 * Parameters are form-encoded in the POST body. Data files are read on each request, and every
 * "{base}" in their strings becomes "http://" + the request's Host header + "/".
 */
public final class BackendServer {
    private static final int DEFAULT_PORT = 8089;
    private static final String DEFAULT_DATA_DIR = "stubs/backend";
    private static final String BASE_PLACEHOLDER = "{base}";
    private static final Pattern PLAIN_FILE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;

    private BackendServer(HttpServer server, ExecutorService executor, File dataDir) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
    }

    /**
     * Starts a server on localhost:port serving the data files in dataDir.
     *
     * @throws IllegalArgumentException when dataDir is not a folder
     * @throws UncheckedIOException when the port cannot be bound
     */
    public static BackendServer start(int port, File dataDir) {
        if (!dataDir.isDirectory()) {
            throw new IllegalArgumentException("Not a data folder: " + dataDir.getAbsolutePath());
        }
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on port " + port, e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        BackendServer backend = new BackendServer(httpServer, executor, dataDir);
        httpServer.createContext("/", backend::handle);
        httpServer.setExecutor(executor);
        httpServer.start();
        return backend;
    }

    /** Stops listening at once and ends the worker threads. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port, default 8089] [data folder, default stubs/backend]. Runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        BackendServer backend = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Backend stand-in on http://localhost:" + port + "/ serving " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/app_data") || path.equals("/pictures") || path.equals("/sub_categories")) {
                if (!method.equals("POST")) {
                    sendText(exchange, 405, "Use POST");
                    return;
                }
                Map<String, String> params;
                try {
                    params = readFormParams(exchange);
                } catch (IllegalArgumentException e) {
                    sendText(exchange, 400, "Bad form data");
                    return;
                }
                String base = baseUrl(exchange);
                JsonElement answer;
                if (path.equals("/app_data")) {
                    answer = appData();
                } else if (path.equals("/pictures")) {
                    answer = pictures(params);
                } else {
                    answer = subCategories(params);
                }
                byte[] body = gson.toJson(withBase(answer, base)).getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=utf-8", body);
            } else if (method.equals("GET") && path.equals("/privacy.html")) {
                sendFile(exchange, new File(dataDir, "privacy.html"));
            } else if (method.equals("GET") && path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                if (name.startsWith("thumb/")) {
                    name = name.substring("thumb/".length());
                } else if (name.startsWith("display/")) {
                    name = name.substring("display/".length());
                }
                if (PLAIN_FILE_NAME.matcher(name).matches()) {
                    sendFile(exchange, new File(new File(dataDir, "images"), name));
                } else {
                    sendText(exchange, 404, "Not found");
                }
            } else {
                sendText(exchange, 404, "Not found");
            }
        } catch (Exception e) {
            try {
                sendText(exchange, 500, "Server error: " + e);
            } catch (IOException ignored) {
                // the answer had already started; closing the exchange ends it
            }
        } finally {
            exchange.close();
        }
    }

    /** app_data.json plus meta_data: the top-level categories (parent_id "0"). */
    private JsonElement appData() throws IOException {
        JsonObject app = readJson("app_data.json").getAsJsonObject();
        JsonObject metaData = new JsonObject();
        metaData.add("pictureCategoryDataArrayList", categoriesUnder("0"));
        app.add("meta_data", metaData);
        return app;
    }

    private JsonElement pictures(Map<String, String> params) throws IOException {
        int start = parseCount(params.get("start"));
        int limit = parseCount(params.get("limit"));
        JsonObject answer = new JsonObject();
        if (start < 0 || limit < 0) {
            answer.addProperty("statuscode", 0);
            return answer;
        }
        String categoryId = params.get("category_id");
        JsonArray page = new JsonArray();
        long end = (long) start + limit;
        int index = 0;
        for (JsonElement element : readJson("pictures.json").getAsJsonArray()) {
            JsonObject picture = element.getAsJsonObject();
            if (Objects.equals(categoryId, stringField(picture, "category_id"))) {
                if (index >= start && index < end) {
                    picture.remove("category_id");
                    page.add(picture);
                }
                index++;
            }
        }
        answer.addProperty("statuscode", 1);
        answer.add("pictureData", page);
        return answer;
    }

    private JsonElement subCategories(Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", 1);
        answer.add("pictureCategoryDataArrayList", categoriesUnder(params.get("parent_id")));
        return answer;
    }

    /** The categories whose parent_id equals parentId, in file order, without parent_id. */
    private JsonArray categoriesUnder(String parentId) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement element : readJson("categories.json").getAsJsonArray()) {
            JsonObject category = element.getAsJsonObject();
            if (Objects.equals(parentId, stringField(category, "parent_id"))) {
                category.remove("parent_id");
                result.add(category);
            }
        }
        return result;
    }

    private static String stringField(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** A count of zero or more, or -1 when the text is missing or not such a number. */
    private static int parseCount(String text) {
        if (text == null) {
            return -1;
        }
        try {
            int value = Integer.parseInt(text.trim());
            return value >= 0 ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JsonElement readJson(String fileName) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, fileName).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /** A copy of element with every "{base}" in its strings replaced by base. */
    private static JsonElement withBase(JsonElement element, String base) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), withBase(entry.getValue(), base));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(withBase(item, base));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(element.getAsString().replace(BASE_PLACEHOLDER, base));
        }
        return element;
    }

    private String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + server.getAddress().getPort();
        }
        return "http://" + host + "/";
    }

    /**
     * The form-encoded parameters of the body (and of the query string, if any).
     *
     * @throws IllegalArgumentException on a malformed %-escape
     */
    private static Map<String, String> readFormParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            sendText(exchange, 404, "Not found");
            return;
        }
        String name = file.getName().toLowerCase();
        String type;
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (name.endsWith(".html")) {
            type = "text/html; charset=utf-8";
        } else {
            type = "application/octet-stream";
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length != 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
