// Stands in for the app's backend server (which cannot be had): a small HTTP server on 127.0.0.1
// with its state in memory. Each area class registers its paths; see AREAS.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class Backend {

    /** The areas of the server. Adding an area is one line here. */
    static final List<Consumer<Backend>> AREAS = List.of(
            AccountApi::register,
            FeedApi::register,
            ChannelApi::register,
            MessageApi::register,
            FileApi::register,
            MoneyApi::register,
            BagApi::register,
            ExtrasApi::register);

    /** Answers one request: a Map (sent as JSON) or a Raw body. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON answer (files, pages). */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with an error: {retCode: code, retMessage: message}. */
    public static final class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path (no leading slash), method, form and query parameters, body. */
    public static final class Req {
        public final Backend backend;
        public final Store store;
        public final String path;
        public final String method;
        public final Map<String, String> params;
        public final byte[] body;

        Req(Backend backend, String path, String method, Map<String, String> params, byte[] body) {
            this.backend = backend;
            this.store = backend.store;
            this.path = path;
            this.method = method;
            this.params = params;
            this.body = body;
        }

        /** The parameter, or null when it is missing or empty. */
        public String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        public String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** A parameter that must be there, else the answer is retCode 1000. */
        public String need(String name, String message) {
            String v = p(name);
            if (v == null) throw new Fail(1000, message);
            return v;
        }

        /** The user whose session token the request carries (userToken or token), or null. */
        public Store.User user() {
            Store.User u = store.userByToken(p("userToken"));
            return u != null ? u : store.userByToken(p("token"));
        }

        /** The current user; without a valid session the answer is retCode 1001. */
        public Store.User login() {
            Store.User u = user();
            if (u == null) throw new Fail(1001, "请先登录");
            return u;
        }

        public int viewerId() {
            Store.User u = user();
            return u == null ? 0 : u.id;
        }
    }

    public final Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        store = new Store(this);
        for (Consumer<Backend> area : AREAS) area.accept(this);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            b.store.loadSeed();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code sent to this mobile (no SMS can be sent, so tests read it here). */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /** Registers a path such as "community/home". */
    public void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** Registers every path under a prefix such as "oss/". */
    public void onPrefix(String prefix, Handler h) {
        prefixes.put(prefix, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // The request line as sent: "//x" would parse as a URI with authority "x", so it is split by hand.
            String uri = ex.getRequestURI().toString();
            int q = uri.indexOf('?');
            String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/{2,}", "/");
            if (path.startsWith("/")) path = path.substring(1);
            path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseForm(q < 0 ? null : uri.substring(q + 1), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(ex.getRequestMethod()) && (type == null || type.contains("form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Handler h = routes.get(path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            Object answer;
            if (h == null) {
                System.err.println("[backend] no such path: " + ex.getRequestMethod() + " /" + path);
                answer = Store.err(404, "接口不存在: " + path);
            } else {
                Req req = new Req(this, path, ex.getRequestMethod(), params, body);
                try {
                    synchronized (store) {
                        answer = h.handle(req);
                        BagApi.notices(req, answer);
                    }
                } catch (Fail f) {
                    answer = Store.err(f.code, f.getMessage());
                }
            }
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                send(ex, raw.status, raw.type, raw.body);
            } else {
                send(ex, 200, "application/json;charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * JSON of an answer. Numbers inside are written as strings (the callers cast scalars to String),
     * except the envelope's retCode and code; non-ASCII characters are escaped, so the body reads
     * the same whatever charset the client decodes it with.
     */
    String toJson(Object answer) {
        Object norm = answer instanceof Map ? normTop((Map<?, ?>) answer) : norm(answer);
        String json = gson.toJson(norm);
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private Object normTop(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            String k = String.valueOf(e.getKey());
            boolean keep = ("retCode".equals(k) || "code".equals(k)) && e.getValue() instanceof Number;
            out.put(k, keep ? e.getValue() : norm(e.getValue()));
        }
        return out;
    }

    private static Object norm(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), norm(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(norm(o));
            return out;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue()).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Number) return v.toString();
        return v;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend b = start(port);
        System.out.println(b.url());
    }
}
