// Stand-in for the IP-location service int.dpool.sina.com.cn: GET
// /iplookup/iplookup.php?format=json&ip=IP answers {"ret":1, country, province, city, district}
// from the row of iplookup.txt for IP (the caller's address when ip is empty), {"ret":-1} when
// the address is not in it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.file.Path;

public class IpLookup implements HttpHandler {
    final Path table;

    IpLookup(Path table) {
        this.table = table;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String ip = "";
        String query = ex.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ip=")) ip = pair.substring(3);
        }
        if (ip.isEmpty()) ip = ex.getRemoteAddress().getAddress().getHostAddress();
        for (String[] row : StubServers.rows(table)) {
            if (row[0].equals(ip)) {
                StubServers.sendJson(ex, 200, "{\"ret\":1,\"country\":" + StubServers.quote(row[1])
                        + ",\"province\":" + StubServers.quote(row[2]) + ",\"city\":" + StubServers.quote(row[3])
                        + ",\"district\":" + StubServers.quote(row[4]) + "}");
                return;
            }
        }
        StubServers.sendJson(ex, 200, "{\"ret\":-1}");
    }
}
