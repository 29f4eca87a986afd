/*
 * Runs HttpGetRequest against a local HTTPS server that uses a freshly generated self-signed
 * certificate. The same TLS context serves the server and, installed as the HttpsURLConnection
 * default for the duration of the test, trusts it on the client side. The server echoes the
 * method, raw query and first X-Client header. This shows how parameters are appended to an
 * existing query and encoded, and that a repeated header name keeps only the last value.
 */
package net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class HttpGetRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A TLS context that serves and trusts a fresh self-signed certificate for 127.0.0.1. */
    private SSLContext selfSignedContext() throws Exception {
        File store = new File(folder.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "password", "-keypass", "password")
                .redirectErrorStream(true).start();
        // Drains the merged output first, so keytool cannot block on a full pipe before waitFor
        // returns.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "password".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "password".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore also serves as the trust store, so the client accepts the server's own
        // certificate.
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    @Test
    public void getSendsQueryAndHeadersAndReturnsCodeAndBody() throws Exception {
        SSLContext context = selfSignedContext();
        // Port 0 asks for any free port; the actual port is read back through getAddress when the
        // URL is built.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/info", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Client")).getBytes(StandardCharsets.UTF_8);
            // The 202 status and exact body length let the test check that the code is read as
            // sent, not assumed to be 200.
            exchange.sendResponseHeaders(202, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Installs the test context as the process-wide default. The finally block puts back the
        // previous factory even if an assertion fails.
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        try {
            // LinkedHashMap keeps q ahead of empty, so the expected query order is fixed.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("q", "a b&c");
            params.put("empty", null);
            HttpResponse response = new HttpGetRequest("https://127.0.0.1:" + server.getAddress().getPort() + "/info?v=1", params)
                    .addHeader("X-Client", "old").addHeader("X-Client", "app").execute();
            assertEquals(202, response.getCode());
            // The existing v=1 is kept and the parameters are appended with &. "a b&c" is
            // form-encoded as a+b%26c, and a null value becomes "empty=". X-Client is "app", so
            // the second addHeader replaced "old" rather than adding a second value.
            assertEquals("GET v=1&q=a+b%26c&empty= app", response.getBody());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            server.stop(0);
        }
    }
}
