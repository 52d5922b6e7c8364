package com.dorvotia.videodownbackinaction;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * A loopback stand-in for the app's server. Once started, every https request of this JVM goes
 * to it instead of its host; it answers each with the body last given to serve. Its state lives
 * in system properties, so every Robolectric sandbox shares the one server.
 */
public final class AppServer {

    private AppServer() {
    }

    public static synchronized void serve(String body) throws IOException {
        System.setProperty("appserver.body", body);
        if (System.getProperty("appserver.port") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = System.getProperty("appserver.body").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("appserver.port", String.valueOf(server.getAddress().getPort()));
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                int port = Integer.parseInt(System.getProperty("appserver.port"));
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection(Proxy.NO_PROXY);
            }
        });
    }
}
