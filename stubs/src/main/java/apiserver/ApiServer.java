// Stands in for the app's back-end servers (question-bank API, live-class API, feedback server),
// which cannot be had: a JDK HTTP server on a loopback port that serves every path the app's
// data loaders, the live-class module and the feedback sender call, from the seed data in
// apiserver/seed.json and the answers the app sends (ApiStore).
// Run alone: java -cp <classes and gson> apiserver.ApiServer [port]; the app reaches it when the
// system property tiku.api.base is set to the printed base URL.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** An endpoint: takes the request, gives the answer (JSON object, or Html). */
    interface Route {
        Object answer(Req req) throws ApiError;
    }

    /** A request: method, path, query and form fields together, and headers. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();
        /** The bytes of each file part, by field name. */
        final Map<String, byte[]> files = new HashMap<>();
        String body = "";

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String get(String name) {
            return params.get(name);
        }

        String get(String name, String def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : value;
        }

        long getLong(String name, long def) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                return def;
            }
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "bad parameter " + name);
            }
        }

        String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, "missing parameter " + name);
            }
            return value;
        }

        /** The login token the call carries; a call that needs one and has none fails. */
        String token() {
            String token = params.get("token");
            if (token == null || token.isEmpty()) {
                token = params.get("passport");
            }
            if (token == null || token.isEmpty()) {
                token = headers.get("token");
            }
            if (token == null || token.isEmpty()) {
                throw new ApiError(401, "请先登录");
            }
            return token;
        }
    }

    /** An error answer: {"code":code,"msg":msg}, sent with HTTP status code when it is one. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An HTML page answer. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** A non-JSON answer: its content type and bytes (a script, a package). */
    static class Body {
        final String contentType;
        final byte[] bytes;

        Body(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A whole JSON answer, sent as it is (not wrapped as data). */
    static class Full {
        final JsonObject json;

        Full(JsonObject json) {
            this.json = json;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final ApiStore store;
    private final Map<String, Route> routes = new HashMap<>();
    private final ApiRoutes api;

    private ApiServer(HttpServer server, ApiStore store) {
        this.server = server;
        this.store = store;
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        api = new ApiRoutes(store);
        api.register(routes);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server with the seed data on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer apiServer = new ApiServer(server, ApiStore.fromSeed());
        server.start();
        return apiServer;
    }

    /** "http://127.0.0.1:port", the value for the tiku.api.base setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What the server holds: seed data and what the app has sent. */
    public ApiStore getStore() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        ApiServer server = start(port);
        System.out.println("API server on " + server.getBaseUrl()
                + " (start the app with -Dtiku.api.base=" + server.getBaseUrl() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Req req = read(exchange);
            Route route = routes.get(req.path);
            Object answer = null;
            int status = 200;
            if (route == null && req.path.startsWith(ApiRoutes.JS_PREFIX)) {
                answer = api.script(req.path);
            } else if (route == null && req.path.startsWith(ApiRoutes.SLIDE_PREFIX)) {
                answer = api.slide(req.path);
            } else if (route != null) {
                try {
                    Object data = route.answer(req);
                    answer = data instanceof Html || data instanceof Full || data instanceof Body ? data : ok(data);
                } catch (ApiError e) {
                    status = e.code >= 400 && e.code < 600 ? e.code : 200;
                    answer = error(e.code, e.getMessage());
                } catch (RuntimeException e) {
                    status = 500;
                    answer = error(500, String.valueOf(e));
                }
            }
            if (answer == null) {
                status = 404;
                answer = error(404, "no such path " + req.path);
            }
            byte[] bytes;
            if (answer instanceof Html) {
                bytes = ((Html) answer).text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else if (answer instanceof Body) {
                bytes = ((Body) answer).bytes;
                exchange.getResponseHeaders().set("Content-Type", ((Body) answer).contentType);
            } else {
                JsonElement json = answer instanceof Full ? ((Full) answer).json : (JsonElement) answer;
                bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return answer;
    }

    static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Req read(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Req req = new Req(exchange.getRequestMethod(), path);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!header.getValue().isEmpty()) {
                req.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = req.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else {
            req.body = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(req.body, req.params);
            }
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Text parts become fields; a file part becomes "<name>" = its file name and "<name>.size", and
     * its bytes are kept in files.
     */
    private static void parseMultipart(byte[] body, String type, Req req) {
        Map<String, String> into = req.params;
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParam(head, "name");
            if (name == null) {
                continue;
            }
            String fileName = headerParam(head, "filename");
            if (fileName != null) {
                into.put(name, fileName);
                into.put(name + ".size", String.valueOf(content.length()));
                req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                into.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String head, String param) {
        Matcher m = Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
