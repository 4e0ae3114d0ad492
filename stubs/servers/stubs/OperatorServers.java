/*
 * Stand-in for the operator's servers, which can't be had here; started once per test JVM on
 * 127.0.0.1, http on :80 and https on :443 (the names reach it through stubs/hosts; its key is the
 * keystore the build makes, which the test JVM also trusts). What it answers comes from the
 * hotspots, their gateways and clients and the blocks its caller gives, and from what it was sent:
 * - app.php?chal=: the logon URL of the gateway that gave that challenge, its response worked out
 *   with the secret that gateway shares;
 * - wifi_get_nasid.php?mac=: "success" and the nasid of the hotspot the caller put that client on;
 * - doLogBlockPlaceBanner.php, on https alone: records the call's fields and answers
 *   "<flag><name>#<link>", flag 1 where the email or MAC is blocked at that hotspot;
 * - android_app/.php and android_app/survey.php: store the post and answer "inserted", or name the
 *   missing field;
 * - ip/: the caller's address.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OperatorServers {
    private static OperatorServers started;

    private final Map<String, String[]> hotspots = new LinkedHashMap<String, String[]>();
    private final Map<String, Gateway> gateways = new LinkedHashMap<String, Gateway>();
    private final Map<String, String> hotspotOfClient = new LinkedHashMap<String, String>();
    private final Set<String> blocks = new HashSet<String>();
    /** The fields of each doLogBlockPlaceBanner call, in order. */
    public final List<Map<String, String>> connectionLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The fields of each stored android_app/.php post. */
    public final List<Map<String, String>> suggestions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The fields of each stored android_app/survey.php post. */
    public final List<Map<String, String>> surveys = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The servers of this JVM, started on first use. */
    public static synchronized OperatorServers start() throws Exception {
        if (started == null) {
            started = new OperatorServers();
        }
        return started;
    }

    private OperatorServers() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/app.php", this::logonUrl);
        http.createContext("/wifi_get_nasid.php", this::nasid);
        http.createContext("/ip/", exchange -> answer(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress()));
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/new/chatAppFiles/doLogBlockPlaceBanner.php", this::connectionLog);
        https.createContext("/android_app/.php", store(suggestions, "name", "location"));
        https.createContext("/android_app/survey.php", store(surveys, "name", "email", "nasid", "answer"));
        https.start();
    }

    /** A hotspot of the operator's, served by that gateway. */
    public synchronized void addHotspot(String nasid, String name, String link, Gateway gateway) {
        hotspots.put(nasid, new String[]{name, link});
        gateways.put(nasid, gateway);
    }

    /** A client (its MAC) on that hotspot. */
    public synchronized void addClient(String nasid, String mac) {
        hotspotOfClient.put(mac, nasid);
    }

    /** Blocks an email or a MAC at that hotspot. */
    public synchronized void block(String nasid, String emailOrMac) {
        blocks.add(nasid + " " + emailOrMac);
    }

    private synchronized void logonUrl(HttpExchange exchange) throws IOException {
        String chal = fields(exchange.getRequestURI().getRawQuery()).get("chal");
        for (Gateway gateway : gateways.values()) {
            if (gateway.issued(chal)) {
                answer(exchange, 200, gateway.baseUrl() + "/logon?username=app&response=" + Gateway.response(chal, gateway.secret));
                return;
            }
        }
        answer(exchange, 404, "unknown challenge");
    }

    private synchronized void nasid(HttpExchange exchange) throws IOException {
        String nasid = hotspotOfClient.get(fields(exchange.getRequestURI().getRawQuery()).get("mac"));
        if (nasid == null) {
            answer(exchange, 404, "unknown client");
        } else {
            answer(exchange, 200, "success" + nasid);
        }
    }

    private synchronized void connectionLog(HttpExchange exchange) throws IOException {
        Map<String, String> fields = fields(exchange.getRequestURI().getRawQuery());
        connectionLogs.add(fields);
        String nasid = fields.get("nasid");
        String[] hotspot = hotspots.get(nasid);
        if (hotspot == null) {
            answer(exchange, 404, "unknown hotspot");
            return;
        }
        boolean blocked = blocks.contains(nasid + " " + fields.get("email")) || blocks.contains(nasid + " " + fields.get("mac"));
        answer(exchange, 200, (blocked ? "1" : "0") + hotspot[0] + "#" + hotspot[1]);
    }

    private static HttpHandler store(final List<Map<String, String>> posts, final String... required) {
        return exchange -> {
            Map<String, String> fields;
            try (InputStream in = exchange.getRequestBody()) {
                fields = fields(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            for (String name : required) {
                if (fields.get(name) == null || fields.get(name).isEmpty()) {
                    answer(exchange, 200, "missing field: " + name);
                    return;
                }
            }
            posts.add(fields);
            answer(exchange, 200, "inserted");
        };
    }

    /** The fields of a query or form body. */
    static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The key the build made, from the keystore the test JVM is told to trust. */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
