/*
 * Builds a TLS SSLContext whose trust store holds just one certificate, read from the app's
 * assets. The context is built once per process, on the first getInstance() call, and shared after
 * that. The constructor reads the asset, builds an in-memory key store around it and gives that
 * store's trust managers to the context. Any failure while reading, parsing or initializing is
 * thrown to the caller of getInstance().
 */
package it.wind.windtalk.Services.Server;

import it.wind.windtalk.Utilities.Application;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Certificate pinning: an SSLContext that trusts only the server certificate shipped in the app's
 * assets (PINNED_CERTIFICATE, PEM), for the REST client and the XMPP connection.
 */
public class KeyPinStore {

    public static final String PINNED_CERTIFICATE = "pinned_server.crt";

    /**
     * Stays null if the constructor throws, so the next getInstance() call tries the whole build
     * again.
     */
    private static KeyPinStore instance;

    private SSLContext sslContext;

    /**
     * Synchronized, so threads calling it together share a single build of the context.
     */
    public static synchronized KeyPinStore getInstance() throws CertificateException, IOException, KeyStoreException,
            NoSuchAlgorithmException, KeyManagementException {
        if (instance == null) {
            instance = new KeyPinStore();
        }
        return instance;
    }

    private KeyPinStore() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException,
            KeyManagementException {
        Certificate certificate;
        // The stream is closed in the finally block even when the certificate can't be parsed.
        InputStream input = Application.getInstance().getAssets().open(PINNED_CERTIFICATE);
        try {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(input);
        } finally {
            input.close();
        }

        // A key store holding the pinned certificate alone, as the only trust anchor.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A key store must be loaded before use; null arguments load it empty, with no file and no
        // password.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("pinned", certificate);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; null randomness leaves the
        // default source in place.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    public SSLContext getContext() {
        return sslContext;
    }
}
