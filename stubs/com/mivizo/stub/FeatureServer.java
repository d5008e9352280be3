// Stand-in for the publisher's feature (cross-promotion) server: full-screen game, game images, more-games page.
package com.mivizo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers HTTPS on 127.0.0.1 behind a CONNECT proxy, so clients reach it through the JVM's
 * https.proxyHost / https.proxyPort whatever host the url names. Its certificate, made by keytool
 * for fullscreen.example at the first start, is the one that this JVM's HTTPS connections trust.
 */
public class FeatureServer {
    /** Made-up games of the publisher, in the order they are offered. */
    public static final String[] GAMES = {
        "com.brivivio.sample.darts", "com.brivivio.sample.bowling", "com.brivivio.sample.chess"};
    private static final int[] COLORS = {0x2e7d32, 0x1565c0, 0xc62828};
    private static final int ENTIRE_TIMES = 3;
    private static final String PASSWORD = "feature";
    private static SSLContext ssl;
    private static HttpsServer server;
    private static ServerSocket proxy;
    private static long lastModified;

    /** Starts the server with its proxy on the given port (0: any free one) and returns that port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", FeatureServer::handle);
        server.start();
        lastModified = System.currentTimeMillis();
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        int target = server.getAddress().getPort();
        daemon(() -> {
            try {
                while (true) {
                    Socket client = listener.accept();
                    daemon(() -> tunnel(client, target));
                }
            } catch (IOException closed) {
                // stop() closed the listener
            }
        });
        proxy = listener;
        return listener.getLocalPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                proxy.close();
            } catch (IOException e) {
                // closed already
            }
            server.stop(0);
            server = null;
        }
    }

    private static SSLContext sslContext() throws IOException {
        if (ssl != null) {
            return ssl;
        }
        File store = new File(System.getProperty("java.io.tmpdir"), "feature-server-" + ProcessHandle.current().pid() + ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "feature", "-keyalg", "RSA", "-dname", "CN=fullscreen.example", "-ext",
                "SAN=dns:fullscreen.example", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", PASSWORD).inheritIO().start();
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool made no certificate for the feature server");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, PASSWORD.toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return ssl = context;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException("no certificate for the feature server", e);
        }
    }

    /** Answers a CONNECT request with 200, then passes bytes both ways to the HTTPS server. */
    private static void tunnel(Socket client, int target) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), target)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = daemon(() -> {
                try {
                    in.transferTo(upstream.getOutputStream());
                    upstream.shutdownOutput();
                } catch (IOException closed) {
                    // either side went away
                }
            });
            upstream.getInputStream().transferTo(out);
            up.join();
        } catch (IOException | InterruptedException closed) {
            // either side went away
        }
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "https://" + ex.getRequestHeaders().getFirst("Host") + "/feature_server/";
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
