// Stand-in for the keyboard config server behind ThemePaths.configUrl. It answers the app's POSTed form field
// pkg_name with the keyboard that its mapping file gives for that theme package, as JSON, and a package it
// doesn't know with the server's error page.
// Start: java stubs/server/configserver/ConfigServer.java stubs/server/keyboards.properties [port]
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ConfigServer {
    public static final String ERROR_PAGE = "The page cannot be displayed because an internal server error has occurred.";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8787);
        System.out.println("keyboard config server on http://localhost:" + server.getAddress().getPort() + "/");
    }

    // Mapping file lines: theme package = keyboard package,keyboard theme activity,keyboard main activity
    public static HttpServer start(Path mappingFile, int port) throws IOException {
        Properties keyboards = new Properties();
        try (Reader reader = Files.newBufferedReader(mappingFile)) {
            keyboards.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String keyboard = null;
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2 && pair[0].equals("pkg_name")) {
                    keyboard = keyboards.getProperty(URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
                }
            }
            String body = ERROR_PAGE;
            if (keyboard != null) {
                String[] names = keyboard.split(",");
                body = "{\"response\": \"" + names[0].trim() + "\", \"themeclass\": \"" + names[1].trim()
                        + "\", \"mainclass\": \"" + names[2].trim() + "\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(keyboard != null ? 200 : 500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
