package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in weather server: a small HTTP server on loopback that answers the paths the weather
 * package (CityManage, WeatherManage) requests, from the records in weather-data.txt beside this
 * file. The code's URLs stay as written; point the standard proxy settings http.proxyHost /
 * http.proxyPort at this server's port and it gets every request. Answers:
 * <ul>
 * <li>/data/city3jdata/china.html: the provinces as one flat JSON object {"code":"name",...}</li>
 * <li>/data/city3jdata/provshi/&lt;provinceCode&gt;.html: that province's cities, the same shape</li>
 * <li>/data/city3jdata/station/&lt;provinceCode&gt;&lt;cityCode&gt;.html: that city's counties</li>
 * <li>/WeatherApi?citykey=&lt;key&gt;: that county's weather as XML</li>
 * </ul>
 * An unknown path or code gets 404. Bodies are ASCII (JSON \\u escapes, XML character
 * references), so any client charset reads them.
 * <p>
 * Start: {@code java stubs/standin/WeatherServer.java [port [data file]]} from the project root
 * (port 0, the default, picks a free one), or {@link #start(int)} from a test.
 */
public class WeatherServer {

    private static final String CITY_LISTS = "/data/city3jdata/";

    private final List<String[]> records = new ArrayList<>();
    private final HttpServer server;

    private WeatherServer(File data, int port) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts on the given loopback port (0 for a free one) with stubs/standin/weather-data.txt. */
    public static WeatherServer start(int port) throws IOException {
        return new WeatherServer(new File("stubs/standin/weather-data.txt"), port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/standin/weather-data.txt");
        WeatherServer s = new WeatherServer(data, port);
        System.out.println("Stand-in weather server on 127.0.0.1:" + s.getPort()
                + "; clients use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort());
    }

    private void answer(HttpExchange exchange) throws IOException {
        // Through a proxy the request line holds the whole URL; getPath/getQuery work either way.
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = null;
        String type = "application/json";
        if (path.equals(CITY_LISTS + "china.html")) {
            body = list("province", null);
        } else if (path.startsWith(CITY_LISTS + "provshi/") && path.endsWith(".html")) {
            body = list("city", code(path));
        } else if (path.startsWith(CITY_LISTS + "station/") && path.endsWith(".html")) {
            body = list("county", code(path));
        } else if (path.equals("/WeatherApi") && query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("citykey=")) {
                    body = weather(pair.substring("citykey=".length()));
                    type = "text/xml";
                }
            }
        }
        byte[] bytes = (body != null ? body : "not found").getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", body != null ? type : "text/plain");
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static String code(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length());
    }

    /** {"code":"name",...} of the records of a kind under a parent code; null when there are none. */
    private String list(String kind, String parent) {
        StringBuilder json = new StringBuilder("{");
        for (String[] r : records) {
            if (!r[0].equals(kind) || (parent != null && !r[1].equals(parent))) {
                continue;
            }
            String code = parent == null ? r[1] : r[2];
            String name = parent == null ? r[2] : r[3];
            json.append(json.length() > 1 ? "," : "").append(jsonText(code)).append(':').append(jsonText(name));
        }
        return json.length() > 1 ? json.append('}').toString() : null;
    }

    /** The weather XML of one key; null when the data has no current conditions for it. */
    private String weather(String key) {
        StringBuilder now = new StringBuilder();
        StringBuilder yesterday = new StringBuilder();
        StringBuilder forecast = new StringBuilder();
        StringBuilder zhishus = new StringBuilder();
        for (String[] r : records) {
            if (r.length < 2 || !r[1].equals(key)) {
                continue;
            }
            switch (r[0]) {
                case "now":
                    tags(now, r);
                    break;
                case "yesterday":
                    tags(yesterday, r);
                    break;
                case "forecast":
                    tags(forecast.append("<weather>"), r).append("</weather>");
                    break;
                case "zhishu":
                    zhishus.append("<zhishu><name>").append(xmlText(r[2])).append("</name><value>")
                            .append(xmlText(r[3])).append("</value><detail>").append(xmlText(r[4]))
                            .append("</detail></zhishu>");
                    break;
                default:
                    break;
            }
        }
        if (now.length() == 0) {
            return null;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<answer>" + now
                + "<yesterday>" + yesterday + "</yesterday>"
                + "<forecast>" + forecast + "</forecast>"
                + "<zhishus>" + zhishus + "</zhishus></answer>";
    }

    /** Writes the tag=text fields of a record; "outer.inner=text" nests inner in outer. */
    private static StringBuilder tags(StringBuilder xml, String[] record) {
        String open = null;
        for (int i = 2; i < record.length; i++) {
            int eq = record[i].indexOf('=');
            String tag = record[i].substring(0, eq);
            int dot = tag.indexOf('.');
            String outer = dot < 0 ? null : tag.substring(0, dot);
            if (open != null && !open.equals(outer)) {
                xml.append("</").append(open).append('>');
            }
            if (outer != null && !outer.equals(open)) {
                xml.append('<').append(outer).append('>');
            }
            open = outer;
            tag = tag.substring(dot + 1);
            xml.append('<').append(tag).append('>').append(xmlText(record[i].substring(eq + 1)))
                    .append("</").append(tag).append('>');
        }
        if (open != null) {
            xml.append("</").append(open).append('>');
        }
        return xml;
    }

    private static String jsonText(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String xmlText(String s) {
        StringBuilder out = new StringBuilder();
        s.codePoints().forEach(c -> {
            if (c == '&' || c == '<' || c == '>' || c > 0x7e) {
                out.append("&#").append(c).append(';');
            } else {
                out.append((char) c);
            }
        });
        return out.toString();
    }
}
