/*
 * Supplies TLS sockets built by an SSLContext that is initialised with only the trust manager
 * passed in and no key managers. Each createSocket overload delegates to that context's factory
 * and passes the result through upgradeTLS. upgradeTLS adds TLSv1.1 and TLSv1.2 to a socket's
 * enabled protocols when the socket supports them. Cipher suites are reported unchanged from the
 * delegate.
 */
package com.fentalix.onlinemusic.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory that trusts the given manager and turns on TLSv1.1 and TLSv1.2 on every
 * socket where the platform supports them but leaves them off (API 16-20).
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {

    /**
     * Protocol names that upgradeTLS adds when a socket lists them as supported.
     */
    private static final String[] TLS_MODERN = {"TLSv1.1", "TLSv1.2"};
    /**
     * Every socket and cipher-suite query goes through this factory.
     */
    private final SSLSocketFactory delegate;

    public SSLSocketFactoryCompat(X509TrustManager tm) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{tm}, null);
            delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Setup failures become unchecked, so the constructor declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    private Socket upgradeTLS(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> supported = Arrays.asList(ssl.getSupportedProtocols());
            // LinkedHashSet keeps the order of protocols already enabled and drops duplicates:
            // enabled [TLSv1] with both versions supported becomes [TLSv1, TLSv1.1, TLSv1.2].
            Set<String> enabled = new LinkedHashSet<>(Arrays.asList(ssl.getEnabledProtocols()));
            for (String protocol : TLS_MODERN) {
                // Only supported names are added, because setEnabledProtocols throws
                // IllegalArgumentException for a name the socket does not support.
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            ssl.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s, and the result is upgraded like the
        // others.
        return upgradeTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return upgradeTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return upgradeTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return upgradeTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return upgradeTLS(delegate.createSocket(address, port, localAddress, localPort));
    }
}
