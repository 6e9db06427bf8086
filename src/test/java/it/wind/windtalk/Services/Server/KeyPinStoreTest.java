/*
 * Checks KeyPinStore's TLS context against a local HTTPS server built from a PKCS12 keystore. The
 * shipped keystore must produce a normal response, while a keystore freshly generated with keytool
 * must make the handshake fail. Both requests go through one helper that starts the server, makes
 * a single request with the pinned socket factory and stops the server.
 */
package it.wind.windtalk.Services.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The REST client and the XMPP connection talk TLS through KeyPinStore's context: it must accept
 * the stand-in servers' certificate (the one shipped in the assets) and refuse any other.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyPinStoreTest {

    /**
     * Opens both keystores and their private keys; the keytool call below sets the same value for
     * the generated one.
     */
    private static final char[] PASSWORD = "windtalk".toCharArray();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static KeyStore load(File file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(file)) {
            keyStore.load(input, PASSWORD);
        }
        return keyStore;
    }

    /**
     * Port 0 picks a free port. The handler answers 204 with -1 for no body, so the response code
     * alone shows that the handshake and request succeeded.
     */
    private static int get(KeyStore serverKey) throws Exception {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKey, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
            // Only the socket factory comes from KeyPinStore, so accepting or rejecting the
            // server's certificate is decided by the pinned context.
            connection.setSSLSocketFactory(KeyPinStore.getInstance().getContext().getSocketFactory());
            return connection.getResponseCode();
        } finally {
            // Stopping in finally, with no delay, frees the server even when the handshake throws.
            server.stop(0);
        }
    }

    @Test
    public void trustsThePinnedCertificateAndNoOther() throws Exception {
        assertEquals(204, get(load(new File("stubs/server/server.p12"))));

        File other = new File(folder.getRoot(), "other.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", other.getPath(),
                "-storepass", "windtalk", "-keypass", "windtalk").inheritIO().start();
        // A non-zero exit means no keystore was written, so the test stops before using it.
        assertEquals(0, keytool.waitFor());
        try {
            get(load(other));
            // fail throws an AssertionError, which the SSLException catch does not swallow.
            fail("a certificate other than the pinned one was accepted");
        } catch (SSLException expected) {
        }
    }
}
