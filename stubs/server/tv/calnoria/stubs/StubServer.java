/*
 * Stands in for the app's three outside servers, which can't be had here: the content API
 * (ContentApi), the sign-in API and the token exchange at the cognito domain (SignInApi). One HTTP
 * server on the loopback address serves them under distinct path prefixes, computing every answer
 * from stubs/data/calnoria-stub-data.json and the request:
 *   /content/v1/...          content API          (ApiConfig.domain = base + "/content")
 *   /auth/v1/...             sign-in API          (ApiConfig.authDomain = base + "/auth")
 *   /cognito/oauth2/token    token exchange       (ApiConfig.cognitoDomain = base + "/cognito")
 *   /images/..., /thumbnail, /fit   image files and the image proxy: a generated PNG
 * The app is pointed at it with -Dcalnoria.api.url=<base URL> (read by AppModuleProvider).
 */
package tv.calnoria.stubs;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class StubServer {

    /** The JVM system property that points the app at a running server. */
    public static final String PROPERTY = "calnoria.api.url";

    private static HttpServer server;
    private static ExecutorService executor;
    private static ContentApi content;
    private static SignInApi signIn;

    private StubServer() {
    }

    /** An answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonNode node) {
            return new Reply(status, "application/json; charset=utf-8", node.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String error, String message) {
            return json(status, new ObjectMapper().createObjectNode().put("error", error).put("message", message));
        }
    }

    /**
     * Starts the server on the given port (0 picks a free one) and returns its base URL, e.g.
     * "http://127.0.0.1:8080", with no trailing slash.
     */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        JsonNode data;
        try (InputStream in = StubServer.class.getResourceAsStream("/calnoria-stub-data.json")) {
            data = mapper.readTree(in);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        content = new ContentApi(mapper, data, baseUrl, LocalDate.now());
        signIn = new SignInApi(mapper, data, baseUrl + "/cognito");
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", StubServer::handle);
        server.start();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * Issues a one-time authorisation code for the account with this email, as the hosted login
     * page (not rebuilt) would after a social sign-in; the token exchange accepts it once.
     */
    public static String issueCode(String email) {
        return signIn.issueCode(email);
    }

    public static void main(String[] args) throws IOException {
        String baseUrl = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Replacement servers at " + baseUrl);
        System.out.println("Point the app at them with -D" + PROPERTY + "=" + baseUrl);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (ParseException | NumberFormatException e) {
            reply = Reply.error(400, "invalid_request", String.valueOf(e));
        } catch (Exception e) {
            reply = Reply.error(500, "server_error", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.startsWith("/content/v1/") && !post) {
            return content.answer(path.substring("/content/v1/".length()), query);
        }
        if (path.startsWith("/auth/v1/") && post) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            return signIn.answer(path.substring("/auth/v1/".length()), body,
                    exchange.getRequestHeaders().getFirst("Authorization"));
        }
        if (path.equals("/cognito/oauth2/token") && post) {
            return signIn.exchange(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        if (path.startsWith("/images/") || path.equals("/thumbnail") || path.equals("/fit")) {
            return png(path + query.getOrDefault("url", ""), query.get("width"), query.get("height"));
        }
        return Reply.error(404, "not_found", "No such resource: " + path);
    }

    /** Query parameters, decoded; the first value of a repeated key wins. A '+' stays a '+'. */
    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                query.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A plain PNG of the asked size (64x36 by default), coloured from the image's name. */
    private static Reply png(String name, String width, String height) throws IOException {
        int w = width == null ? 64 : Math.max(1, Math.min(1024, Integer.parseInt(width)));
        int h = height == null ? w * 9 / 16 : Math.max(1, Math.min(1024, Integer.parseInt(height)));
        BufferedImage image = new BufferedImage(w, Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, w, image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
