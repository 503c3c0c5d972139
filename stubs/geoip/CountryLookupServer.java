/*
 * Stand-in for the web service that LiveWallpaperSettings.fetchCountryCode asks (which can't be
 * reached here): a small HTTP server on this machine that answers GET /ip with the caller's
 * address and GET /<ip>/country from the table it is given (404 for an address it doesn't know).
 * Runs and tests point the code's requests at it with the JDK's http.proxyHost and http.proxyPort.
 */
package geoip;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class CountryLookupServer {
    private final HttpServer server;

    public CountryLookupServer(Map<String, String> countries) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            if (path.equals("/ip")) {
                answer(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (parts.length == 3 && parts[2].equals("country") && countries.containsKey(parts[1])) {
                answer(exchange, 200, countries.get(parts[1]));
            } else {
                answer(exchange, 404, "Not found");
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Points the JVM's plain-HTTP requests at this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
