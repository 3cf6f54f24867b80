// Stand-in for the travel site's offer search (/ajax/search/), which cannot be reached from here.
// Start: java stubs/OfferSearch.java PORT OFFERS_FILE, then run the program with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. OFFERS_FILE holds one offer a line, tab-separated:
// destination as in the URL, food code as in foods[], hotel, stars, destination name, price.

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import com.sun.net.httpserver.HttpServer;

/**
 * Answers GET /ajax/search/ from the offers file, reread on each request, keeping six-field lines
 * whose destination and food code both appear among the destinations[] and foods[] values; other
 * parameters are ignored, nothing is paged, and stars and price come back as JSON strings.
 */
public class OfferSearch {
    public static void main(String[] args) throws Exception {
        Path offers = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().equals("/ajax/search/")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            List<String> destinations = new ArrayList<>();
            List<String> foods = new ArrayList<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = URLDecoder.decode(pair, StandardCharsets.UTF_8).split("=", 2);
                if (keyValue.length == 2 && keyValue[0].equals("destinations[]")) {
                    destinations.add(keyValue[1]);
                } else if (keyValue.length == 2 && keyValue[0].equals("foods[]")) {
                    foods.add(keyValue[1]);
                }
            }
            StringJoiner json = new StringJoiner(",", "{\"data\":[", "]}");
            for (String line : Files.readAllLines(offers, StandardCharsets.UTF_8)) {
                String[] offer = line.split("\t");
                if (offer.length == 6 && destinations.contains(offer[0]) && foods.contains(offer[1])) {
                    json.add("{\"title\":" + quote(offer[2]) + ",\"stars\":" + quote(offer[3]) + ",\"destination\":" + quote(offer[4])
                            + ",\"price\":" + quote(offer[5]) + "}");
                }
            }
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
