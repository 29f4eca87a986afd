package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The image host of push pictures (a push's "background" URL): a GET of any path answers 200
 * with one PNG picture, WIDTH x HEIGHT, its left half red and its right half blue; another method
 * gets 405. The paths asked for are kept.
 */
public class ImagesHandler implements HttpHandler {
    public static final int WIDTH = 96;
    public static final int HEIGHT = 48;

    private final List<String> paths = new ArrayList<>();
    private final byte[] picture;

    public ImagesHandler() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, WIDTH / 2, HEIGHT);
        graphics.setColor(Color.BLUE);
        graphics.fillRect(WIDTH / 2, 0, WIDTH - WIDTH / 2, HEIGHT);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        picture = out.toByteArray();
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
            synchronized (this) {
                paths.add(exchange.getRequestURI().getPath());
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        }
    }
}
