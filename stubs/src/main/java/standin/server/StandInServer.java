// Stand-in for the app's backend server: a JDK HttpServer on 127.0.0.1 that answers every API
// request of the app (interface/...), takes avatar uploads, serves the files and web pages the app
// fetches, and runs the live-class websocket next to it.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts a JDK HttpServer and the LiveSocket, and keeps the server started last in a static field
 * so that notifyPaid can reach it. serve runs each request on a cached thread pool and merges
 * query and POST form fields into one map, with body values replacing query values. interface/ and
 * upload paths go to Backend.handle, first waiting on any latch set by hold, and a token found in
 * the JSON answer is copied into a Set-Cookie header. Other paths are served from Files or
 * Backend, or get a 404. A RuntimeException becomes a 500 carrying its text. The test hooks act on
 * the same Backend.
 */
public class StandInServer {

    /** The session token in a log-in answer: it is the session cookie too. */
    private static final Pattern TOKEN = Pattern.compile("\"token\":\"(\\w+)\"");

    /** The server started last and not yet stopped. */
    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final LiveSocket live;
    private final Backend backend;
    private final String base;
    /** API actions whose answers wait until released, so that a test can order two answers. */
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        backend = new Backend(base);
        live = new LiveSocket(backend);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts the server on the port (0 = any free port) and its websocket on another free port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        server.live.startAndWait();
        running = server;
        return server;
    }

    public void stop() {
        if (running == this) {
            running = null;
        }
        http.stop(0);
        executor.shutdownNow();
        live.shutdown();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/". */
    public String getBaseUrl() {
        return base;
    }

    /** The seven entries for the app's ApiHttpClient.setServerConfig. */
    public String[] serverConfig() {
        return new String[]{base, base + "upload", base + "hls/", "http://", "127.0.0.1:" + getPort(),
                "ws://127.0.0.1:" + live.getPort() + "/msg/ws", "12517"};
    }

    /** The last SMS code sent to the number ("+86" optional), or null. */
    public String lastSmsCode(String mobile) {
        return backend.lastSmsCode(mobile);
    }

    /** Marks an unpaid order (number or id) paid, as the payment service would tell the backend. */
    public boolean payOrder(String orderNumber) {
        return backend.payOrder(orderNumber);
    }

    /**
     * The payment service's notice that an order (number or id) is paid, as the billing stand-in
     * sends it when it answers paid. Returns false without a running server or for an order that
     * is unknown or not unpaid.
     */
    public static boolean notifyPaid(String orderNumber) {
        StandInServer server = running;
        return server != null && server.payOrder(orderNumber);
    }

    /** Adds copies of a course (new ids) with its favourites and comments, for lists longer than a page. */
    public void copyCourse(int courseId, int copies) {
        backend.copyCourse(courseId, copies);
    }

    /** Releases a version of the app, as the publisher would; the version check answers it from now on. */
    public void publishVersion(int versionCode, int force) {
        synchronized (backend) {
            backend.data.version.versionCode = versionCode;
            backend.data.version.force = force;
        }
    }

    /** Holds back the answers to an API action (e.g. "interface/home/navigation") until release. */
    public void hold(String action) {
        held.put(action, new CountDownLatch(1));
    }

    /** Sends the answers held back for the action, and answers it at once from now on. */
    public void release(String action) {
        CountDownLatch latch = held.remove(action);
        if (latch != null) {
            latch.countDown();
        }
    }

    /** Sends a private message to a user. */
    public void sendMessage(int toUid, String fromName, String content) {
        backend.sendMessage(toUid, fromName, content);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        if (path.startsWith("/interface/") || path.equals("/upload")) {
            CountDownLatch latch = held.get(path.substring(1));
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    return;
                }
            }
            String json = backend.handle(path.substring(1), params);
            if (json == null) {
                send(exchange, 404, "text/plain", "no such API".getBytes(StandardCharsets.UTF_8));
            } else {
                Matcher token = TOKEN.matcher(json);
                if (token.find()) {
                    exchange.getResponseHeaders().add("Set-Cookie", "token=" + token.group(1) + "; Path=/");
                }
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        if (path.equals("/interface.org.yiprotocol")) {
            body = Files.agreement().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/pages/")) {
            String html = backend.page(path.substring("/pages/".length()), params);
            body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/img/")) {
            body = Files.picture(path.substring("/files/img/".length()), "png");
            type = "image/png";
        } else if (path.startsWith("/files/head/")) {
            body = backend.uploads.get(path.substring("/files/".length()));
            type = "image/png";
        } else if (path.equals("/files/app.apk")) {
            body = Files.apk(backend.data.version.versionName);
            type = "application/vnd.android.package-archive";
        } else if (path.startsWith("/files/attach/")) {
            Model.Attach a = backend.attach(Integer.parseInt(path.substring("/files/attach/".length())));
            body = a == null ? null : Files.attach(a);
            type = "application/octet-stream";
        } else if (path.matches("/hls/\\d+_(hd|sd)\\.m3u8")) {
            String[] name = path.substring("/hls/".length(), path.length() - ".m3u8".length()).split("_");
            if (backend.hasVideo(Integer.parseInt(name[0]))) {
                body = Files.playlist(Integer.parseInt(name[0]), name[1]).getBytes(StandardCharsets.UTF_8);
            }
            type = "application/vnd.apple.mpegurl";
        } else if (path.matches("/hls/\\d+/(hd|sd)_\\d+\\.ts")) {
            body = Files.segment();
            type = "video/mp2t";
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, body);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                into.put(key, value);
            }
        }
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

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Starts the server on the port given as the first argument (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String[] config = server.serverConfig();
        System.out.println("Stand-in server at " + config[0] + ", websocket at " + config[5]);
    }
}
