/*
 * Stand-in for a hotspot's captive-portal gateway, which can't be had here. It listens on
 * 127.0.0.1 at a port of its own (statusUrl() is the address to set as the app's "statusUrl"), and
 * the phone that reaches it over loopback is its client, with the MAC its caller gives.
 * json/status answers clientState 0 with a fresh challenge until the client has logged on, 1 after;
 * logon accepts only the response that fits the last challenge, worked out with the secret that
 * the gateway shares with the operator's portal.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Gateway {
    private static final SecureRandom RANDOM = new SecureRandom();

    final String secret = hex(bytes(16));
    private final String clientMac;
    private final HttpServer server;
    private String challenge;
    private boolean loggedOn;
    /** Each request's path and query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public Gateway(String clientMac) throws IOException {
        this.clientMac = clientMac;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json/status", this::status);
        server.createContext("/logon", this::logon);
        server.start();
    }

    public String statusUrl() {
        return baseUrl() + "/json/status";
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized boolean isLoggedOn() {
        return loggedOn;
    }

    synchronized boolean issued(String chal) {
        return chal != null && chal.equals(challenge);
    }

    private synchronized void status(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String body;
        if (loggedOn) {
            body = "{\"clientState\":1,\"redir\":{\"macAddress\":\"" + clientMac + "\"}}";
        } else {
            challenge = hex(bytes(16));
            body = "{\"clientState\":0,\"challenge\":\"" + challenge + "\",\"redir\":{\"macAddress\":\"" + clientMac + "\"}}";
        }
        OperatorServers.answer(exchange, 200, body);
    }

    private synchronized void logon(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String response = OperatorServers.fields(exchange.getRequestURI().getRawQuery()).get("response");
        if (challenge != null && response != null && response.equals(response(challenge, secret))) {
            loggedOn = true;
            OperatorServers.answer(exchange, 200, "{\"clientState\":1}");
        } else {
            OperatorServers.answer(exchange, 403, "{\"clientState\":0}");
        }
    }

    /** The logon response that fits a challenge: MD5 of the challenge and the shared secret. */
    static String response(String challenge, String secret) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest((challenge + secret).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
