// Stand-in for the publisher's feature (cross-promotion) server: full-screen game, game images, more-games page.
package com.mivizo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers on 127.0.0.1, also to proxy-form requests, so clients reach it through the JVM's
 * http.proxyHost / http.proxyPort whatever host the url names.
 */
public class FeatureServer {
    /** Made-up games of the publisher, in the order they are offered. */
    public static final String[] GAMES = {
        "com.brivivio.sample.darts", "com.brivivio.sample.bowling", "com.brivivio.sample.chess"};
    private static final int[] COLORS = {0x2e7d32, 0x1565c0, 0xc62828};
    private static final int ENTIRE_TIMES = 3;
    private static HttpServer server;
    private static long lastModified;

    /** Starts the server on the given port (0: any free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", FeatureServer::handle);
        server.start();
        lastModified = System.currentTimeMillis();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/feature_server/";
        String type = "text/html; charset=utf-8";
        byte[] body = null;
        if (path.equals("/feature_server/fullScreen/get.php") && "POST".equals(ex.getRequestMethod())) {
            type = "application/json";
            body = game(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), base)
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/feature_server/images/")) {
            type = "image/png";
            body = image(path.substring(path.lastIndexOf('/') + 1));
        } else if (path.startsWith("/feature_server/moreGames/")) {
            body = moreGames(base).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String game(Map<String, String> form, String base) {
        if (!form.containsKey("installedGames") || !form.containsKey("clicked")) {
            return "{\"retcode\":-1,\"message\":\"bad request: installedGames and clicked are needed\"}";
        }
        List<String> installed = Arrays.asList(form.get("installedGames").split(","));
        for (int i = 0; i < GAMES.length; i++) {
            if (!installed.contains(GAMES[i])) {
                return "{\"retcode\":0,\"message\":\"ok\",\"game\":{\"package\":\"" + GAMES[i]
                        + "\",\"image\":\"" + base + "images/" + GAMES[i] + ".png\",\"index\":" + i
                        + ",\"times\":1,\"entiretimes\":" + ENTIRE_TIMES + ",\"lastmodified\":" + lastModified + "}}";
            }
        }
        return "{\"retcode\":0,\"message\":\"you have installed all fs games.\"}";
    }

    /** A solid PNG in the game's colour, landscape for a name ending in _l. */
    private static byte[] image(String name) throws IOException {
        boolean landscape = name.endsWith("_l.png");
        String pkg = name.substring(0, name.length() - (landscape ? 6 : 4));
        int index = Arrays.asList(GAMES).indexOf(pkg);
        if (index < 0 || !name.endsWith(".png")) {
            return null;
        }
        BufferedImage img = new BufferedImage(landscape ? 400 : 240, landscape ? 240 : 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, COLORS[index]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String moreGames(String base) {
        StringBuilder html = new StringBuilder("<html><body><h2>More games</h2>");
        for (String pkg : GAMES) {
            html.append("<p><a href=\"market://details?id=").append(pkg).append("\"><img width=\"120\" src=\"")
                    .append(base).append("images/").append(pkg).append(".png\"> ").append(pkg).append("</a></p>");
        }
        return html.append("</body></html>").toString();
    }
}
