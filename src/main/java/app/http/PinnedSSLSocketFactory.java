/*
 * An Apache SSLSocketFactory whose sockets come from a TLS SSLContext that trusts only the
 * certificates in the supplied key store. The constructor builds that context from a
 * TrustManagerFactory initialized with the store. Both createSocket overrides take their sockets
 * from it, not from the superclass.
 */
package app.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class PinnedSSLSocketFactory extends SSLSocketFactory {

    private SSLContext sslContext;


    public PinnedSSLSocketFactory(KeyStore ks) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(ks);
        sslContext = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        // Null key managers mean the client presents no certificate of its own, and null
        // randomness selects the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

}
