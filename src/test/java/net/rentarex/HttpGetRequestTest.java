/*
 * Checks HttpGetRequest against a local HTTPS server whose handler echoes the request URI as the
 * response body, so each test can assert the exact path and query that was sent. Before each test,
 * a new self-signed key pair is made with keytool and used as both key and trust material. It is
 * then installed as HttpsURLConnection's JVM-wide default socket factory and hostname verifier.
 * After each test, stopServer puts those defaults back and stops the server.
 */
package net.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpGetRequestTest {
    /**
     * Both fields are read when the test instance is built, before startServer replaces the
     * defaults, so stopServer can restore the JVM-wide values that later tests rely on.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private HttpsServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        char[] pass = "test-pass".toCharArray();
        // createTempFile leaves an empty file, and keytool refuses an existing empty keystore, so
        // only the unique name is kept.
        File file = File.createTempFile("server", ".p12");
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "test-pass")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, pass);
        }
        file.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the trust anchor, so the client accepts this self-signed server
        // certificate.
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 picks a free port, and backlog 0 means the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Only the path /missing answers 404; every other path answers 200 with the URI, including
        // its raw query, as the body.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        // These defaults apply to every HttpsURLConnection opened afterwards in this JVM, and the
        // verifier accepts only the host name 127.0.0.1.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("127.0.0.1"));
    }

    @After
    public void stopServer() {
        // The defaults are restored before the stop call, so they come back even if server is null
        // because startServer failed early.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
        server.stop(0);
    }

    @Test
    public void getsWithTheQuery() throws Exception {
        // LinkedHashMap keeps insertion order, so the expected query order is fixed.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b");
        params.put("name", "Zoé");
        params.put("empty", null);
        HttpResponse response = new HttpGetRequest(base + "/names?x=1", params).execute();
        assertEquals(200, response.code);
        // Traced: the space becomes +, é becomes its UTF-8 bytes %C3%A9, and the null value gives
        // "empty=". The pairs follow the existing x=1, joined by &.
        assertEquals("/names?x=1&q=a+b&name=Zo%C3%A9&empty=", response.content);
        // A URL that already ends in & must not get a second one.
        assertEquals("/names?x=1&q=a+b&name=Zo%C3%A9&empty=", new HttpGetRequest(base + "/names?x=1&", params).execute().content);
        // With no params, the URL goes out unchanged, with no trailing ?.
        assertEquals("/names", new HttpGetRequest(base + "/names", Collections.emptyMap()).execute().content);
    }

    @Test
    public void errorStatusAndPlainHttpThrow() {
        // A 404 status must surface as an IOException, not as a response.
        assertThrows(IOException.class, () -> new HttpGetRequest(base + "/missing", Collections.emptyMap()).execute());
        // A plain http URL must be rejected with ClassCastException; no server listens for it
        // here.
        assertThrows(ClassCastException.class,
                () -> new HttpGetRequest("http://127.0.0.1:1/", Collections.emptyMap()).execute());
    }
}
