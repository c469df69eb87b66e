/*
    Stand-in for the platform server's configuration service, not the real server: it serves only
    the enableadmin path and keeps the admin account in memory, over HTTPS when given a PKCS12 key store.
    Run: java stubs/stub/ConfigurationServiceStub.java [port [keyStore.p12 keyStorePassword]]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigurationServiceStub {
    private static final String SERVICE = "/managers/PlatformConfiguration/security/enableadmin";

    private final HttpServer server;
    private volatile String adminPassword;

    /**
     * Serves on localhost at the port (0 picks a free one); a null keyStore serves HTTP.
     */
    public ConfigurationServiceStub(int port, String keyStore, String keyStorePassword) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (keyStore == null) {
            server = HttpServer.create(address, 0);
        } else {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                keys.load(in, keyStorePassword.toCharArray());
            }
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keys, keyStorePassword.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server = httpsServer;
        }
        server.createContext(SERVICE, this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ConfigurationServiceStub stub = new ConfigurationServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("Stand-in listening on port " + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply = "Admin account enabled";
        if (!"PUT".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "Only PUT is allowed";
        } else if (body.isEmpty()) {
            status = 400;
            reply = "A password is required";
        } else {
            adminPassword = body;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
