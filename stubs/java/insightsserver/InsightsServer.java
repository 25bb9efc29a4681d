package insightsserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the insights server: POST /events prints ("received: ...") and keeps each body;
 * GET /events answers the kept bodies as a JSON array. Run: java InsightsServer.java [port].
 */
public class InsightsServer {
    private final HttpServer server;
    private final List<String> bodies = new ArrayList<>();

    /** Binds 127.0.0.1 on the port (0 = any free port). */
    public InsightsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/events", exchange -> {
            byte[] answer = new byte[0];
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("received: " + body);
                synchronized (bodies) {
                    bodies.add(body);
                }
            } else {
                answer = ("[" + String.join(",", received()) + "]").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** A copy of the bodies received so far. */
    public List<String> received() {
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    public static void main(String[] args) throws IOException {
        InsightsServer server = new InsightsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("listening on " + server.url());
    }
}
