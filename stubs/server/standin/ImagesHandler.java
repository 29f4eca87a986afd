package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The image host of push pictures (a push's "background" URL): a GET answers 200 with the PNG
 * picture held under its path, which tests put there, and 404 for a path it does not hold; another
 * method gets 405. The paths asked for are kept.
 */
public class ImagesHandler implements HttpHandler {
    private final List<String> paths = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    public synchronized void put(String path, byte[] png) {
        pictures.put(path, png);
    }

    public synchronized List<String> getPaths() {
        return new ArrayList<>(paths);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            byte[] picture;
            synchronized (this) {
                paths.add(path);
                picture = pictures.get(path);
            }
            if (picture == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        }
    }
}
