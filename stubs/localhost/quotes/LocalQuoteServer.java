// Local stand-in for the quote-of-the-day web service that FetchQuoteTask calls (a random-quote
// HTTPS API). It runs on this machine only: a plain HTTP server on 127.0.0.1 that answers
// GET /api/random with a JSON array holding one quote drawn at random from its own quotes file.
package localhost.quotes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Serves a random quote as {@code [{"q": quote, "a": author, "h": HTML rendering}]}, the shape
 * such services answer in. The quotes come from {@code quotes.txt} beside this file (one
 * {@code quote|author} a line), or from the file the system property {@value #FILE_PROPERTY}
 * names. {@link #start()} points FetchQuoteTask at the server through {@value #URL_PROPERTY}.
 */
public final class LocalQuoteServer {
    /** System property FetchQuoteTask reads its URL from. */
    public static final String URL_PROPERTY = "effectiveone.quotes.url";
    /** System property naming another quotes file. */
    public static final String FILE_PROPERTY = "effectiveone.quotes.file";
    /** The path the service answers on. */
    public static final String PATH = "/api/random";

    private static final String SOURCE_FILE = "stubs/localhost/quotes/quotes.txt";
    private static final Random RANDOM = new Random();

    private static HttpServer server;
    private static String baseUrl;

    private LocalQuoteServer() {
    }

    /**
     * Starts the server on a free port of 127.0.0.1 (once; later calls return the running one),
     * sets {@value #URL_PROPERTY} to its random-quote URL and returns the base URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            final List<String[]> quotes = readQuotes();
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            created.createContext("/", exchange -> answer(exchange, quotes));
            created.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "local-quote-server");
                thread.setDaemon(true);
                return thread;
            }));
            created.start();
            server = created;
            baseUrl = "http://127.0.0.1:" + created.getAddress().getPort();
        }
        System.setProperty(URL_PROPERTY, baseUrl + PATH);
        return baseUrl;
    }

    /**
     * Stops the server. The URL setting stays, so FetchQuoteTask then meets a closed port, as it
     * would meet an unreachable service.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange, List<String[]> quotes) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "{\"error\":\"Not found\"}");
            } else if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "GET");
                send(exchange, 405, "{\"error\":\"Method not allowed\"}");
            } else {
                String[] quote = quotes.get(RANDOM.nextInt(quotes.size()));
                JsonObject item = new JsonObject();
                item.addProperty("q", quote[0]);
                item.addProperty("a", quote[1]);
                item.addProperty("h", "<blockquote>&ldquo;" + escapeHtml(quote[0]) + "&rdquo; &mdash; <footer>"
                        + escapeHtml(quote[1]) + "</footer></blockquote>");
                JsonArray body = new JsonArray();
                body.add(item);
                send(exchange, 200, body.toString());
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads {@code quote|author} lines; blank lines and lines starting with # are skipped. */
    private static List<String[]> readQuotes() throws IOException {
        List<String> lines;
        String file = System.getProperty(FILE_PROPERTY);
        InputStream resource = file == null ? LocalQuoteServer.class.getResourceAsStream("quotes.txt") : null;
        if (resource != null) {
            try (InputStream in = resource) {
                lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
            }
        } else {
            lines = Files.readAllLines(Paths.get(file != null ? file : SOURCE_FILE), StandardCharsets.UTF_8);
        }
        List<String[]> quotes = new ArrayList<>();
        for (String line : lines) {
            int bar = line.lastIndexOf('|');
            if (!line.isBlank() && !line.startsWith("#") && bar > 0) {
                quotes.add(new String[] {line.substring(0, bar).trim(), line.substring(bar + 1).trim()});
            }
        }
        if (quotes.isEmpty()) {
            throw new IOException("No quotes in " + (file != null ? file : SOURCE_FILE));
        }
        return Collections.unmodifiableList(quotes);
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
