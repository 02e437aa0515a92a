// Stand-in for the weather server www.weather.com.cn: GET /data/cityinfo/CODE.html answers
// {"weatherinfo":{city, cityid, temp1, temp2, weather, img1, img2, ptime}} from the row of
// weather.txt for CODE, and 404 for a code it does not hold.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.file.Path;

public class WeatherSite implements HttpHandler {
    static final String[] KEYS = {"cityid", "city", "temp1", "temp2", "weather", "img1", "img2", "ptime"};
    final Path table;

    WeatherSite(Path table) {
        this.table = table;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String code = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.html$", "");
        for (String[] row : StubServers.rows(table)) {
            if (row[0].equals(code)) {
                StringBuilder json = new StringBuilder("{\"weatherinfo\":{");
                for (int i = 0; i < KEYS.length; i++) {
                    json.append(i > 0 ? "," : "").append(StubServers.quote(KEYS[i])).append(':').append(StubServers.quote(row[i]));
                }
                StubServers.sendJson(ex, 200, json.append("}}").toString());
                return;
            }
        }
        StubServers.send(ex, 404, "text/plain", new byte[0]);
    }
}
