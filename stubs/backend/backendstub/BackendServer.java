/*
 * Stand-in for the app's backend server (the real one cannot be had): a small HTTP server on the
 * JDK's com.sun.net.httpserver that answers the paths of the app's Retrofit interfaces (api.*) with
 * Gson JSON, from its own data files (stubs/backend/data). Routes live in *Routes classes, one per
 * area; later areas add their own class and register it in start().
 *
 * Run: mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backendstub.BackendServer
 * (on 127.0.0.1, at the port of the system property fenteria.server that the app reads; 8080 by default).
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final Gson GSON = new GsonBuilder().create();

    /** An answer other than 2xx: the status and the message sent as ErrorResponse.errors. */
    public static class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An HTML page answer, sent as text/html. */
    public static class Html {
        final String text;

        public Html(String text) {
            this.text = text;
        }
    }

    /** One request: its path variables, query (with a posted form's fields), body and token. */
    public static class Request {
        final HttpExchange exchange;
        final Map<String, String> vars;
        final Map<String, String> query = new HashMap<>();
        final String body;

        Request(HttpExchange exchange, Map<String, String> vars) throws IOException {
            this.exchange = exchange;
            this.vars = vars;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String q = exchange.getRequestURI().getRawQuery();
            if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                q = q == null ? body : q + "&" + body;
            }
            if (q != null) {
                for (String pair : q.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
        }

        public String var(String name) {
            return vars.get(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        public String token() {
            return exchange.getRequestHeaders().getFirst("Authorization");
        }

        public String path() {
            return exchange.getRequestURI().getPath();
        }

        public <T> T body(Type type) {
            try {
                T value = GSON.fromJson(body, type);
                if (value == null) throw new HttpError(400, "A request body is required");
                return value;
            } catch (JsonSyntaxException e) {
                throw new HttpError(400, "Malformed JSON: " + e.getMessage());
            }
        }
    }

    public interface Handler {
        /** The answer's body (sent as JSON; null sends 204) or an HttpError. */
        Object handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    public final Data data;
    /** Every request served, as "METHOD /path", for tests and the log. */
    public final List<String> log = new ArrayList<>();

    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private BackendServer(int port, Path dataDir) throws IOException {
        data = new Data(dataDir);
        AccountRoutes accounts = new AccountRoutes(this, data);
        BookRoutes books = new BookRoutes(this, data, accounts, dataDir);
        new PageRoutes(this, data, books, dataDir.resolve("books"));
        new SyncRoutes(this, data);
        TrainingRoutes training = new TrainingRoutes(this, data, dataDir);
        new NotificationRoutes(this, data, training);
        new ChessPubRoutes(this, dataDir);
        new AudioRoutes(this, data, dataDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) with the data of dataDir. */
    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        synchronized (log) {
            log.add(method + " " + path);
        }
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange, method, path);
            if (answer == null) status = 204;
        } catch (HttpError e) {
            status = e.status;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("errors", e.getMessage());
            error.put("path", path);
            error.put("status", String.valueOf(e.status));
            error.put("timestamp", System.currentTimeMillis());
            answer = error;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = null;
        }
        // a byte[] answer is a file, sent as is
        byte[] bytes = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer
                : answer instanceof Html ? ((Html) answer).text.getBytes(StandardCharsets.UTF_8)
                : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream"
                : answer instanceof Html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange, String method, String path) throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < route.names.size(); i++) {
                vars.put(route.names.get(i), decode(m.group(i + 1)));
            }
            Request request = new Request(exchange, vars);
            synchronized (data) {
                return route.handler.handle(request);
            }
        }
        throw new HttpError(pathKnown ? 405 : 404, "No such endpoint: " + method + " " + path);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Serves on the port of the app's setting fenteria.server (8080 by default). */
    public static void main(String[] args) throws IOException {
        int port = URI.create(System.getProperty("fenteria.server", "http://127.0.0.1:8080")).getPort();
        BackendServer server = start(port, Paths.get("stubs/backend/data"));
        System.out.println("Stand-in backend at " + server.url());
    }
}
