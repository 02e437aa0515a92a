// Stand-in for the update server android.update.example:12508: POST /client/getLearnOneApp_New
// with the form fields tbl and packageName answers the newest release of that package in that
// table of releases.txt as JSON, or status 500 when it holds none; GET /files/NAME serves
// files/NAME, the package file a release's url names.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer implements HttpHandler {
    final Path table;
    final Path files;

    UpdateServer(Path table, Path files) {
        this.table = table;
        this.files = files;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/client/getLearnOneApp_New") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            // row: table|package|appName|versionCode|versionName|type|file
            String[] newest = null;
            for (String[] row : StubServers.rows(table)) {
                if (row[0].equals(form.get("tbl")) && row[1].equals(form.get("packageName"))
                        && (newest == null || Integer.parseInt(row[3]) > Integer.parseInt(newest[3]))) {
                    newest = row;
                }
            }
            if (newest == null) {
                StubServers.send(ex, 500, "text/plain", new byte[0]);
                return;
            }
            StubServers.sendJson(ex, 200, "{\"appName\":" + StubServers.quote(newest[2])
                    + ",\"packageName\":" + StubServers.quote(newest[1]) + ",\"versionCode\":" + newest[3]
                    + ",\"versionName\":" + StubServers.quote(newest[4]) + ",\"type\":" + newest[5]
                    + ",\"url\":" + StubServers.quote("http://android.update.example:12508/files/" + newest[6]) + "}");
            return;
        }
        Path file = path.startsWith("/files/") ? files.resolve(path.substring(7)).normalize() : null;
        if (file != null && file.startsWith(files) && Files.isRegularFile(file)) {
            StubServers.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
        } else {
            StubServers.send(ex, 404, "text/plain", new byte[0]);
        }
    }
}
