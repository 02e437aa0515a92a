// Stand-in servers for development and tests: starts WeatherSite and IpLookup on port 80 and
// UpdateServer on port 12508, on this machine. stubs/hosts points the servers' names here.
// Usage: java -cp <classes> StubServers <stubs folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class StubServers {
    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs");
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        web.createContext("/data/cityinfo/", new WeatherSite(dir.resolve("weather.txt")));
        web.createContext("/iplookup/", new IpLookup(dir.resolve("iplookup.txt")));
        web.setExecutor(Executors.newCachedThreadPool());
        HttpServer update = HttpServer.create(new InetSocketAddress("127.0.0.1", 12508), 50);
        update.createContext("/", new UpdateServer(dir.resolve("releases.txt"), dir.resolve("files")));
        update.setExecutor(Executors.newCachedThreadPool());
        web.start();
        update.start();
        System.out.println("stub servers up on 127.0.0.1:80 and 127.0.0.1:12508");
    }

    /** Rows of a '|'-separated data file, '#' lines left out; read on each request. */
    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
