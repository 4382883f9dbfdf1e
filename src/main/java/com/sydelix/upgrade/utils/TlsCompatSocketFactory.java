/*
 * Wraps another SSLSocketFactory and passes every creation call to it. On each SSLSocket that
 * comes back, it enables every supported protocol whose name starts with TLS. Cipher-suite queries
 * go straight to the wrapped factory. Every createSocket overload funnels its result through
 * enableTls, so any new overload has to do the same.
 */
package com.sydelix.upgrade.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands each socket on from the wrapped factory with every TLS version it supports enabled: older
 * Androids support TLS 1.1 and 1.2 without enabling them.
 */
public class TlsCompatSocketFactory extends SSLSocketFactory {
    /**
     * Supplies all sockets and cipher suites; this class changes only which protocols are enabled.
     */
    private final SSLSocketFactory delegate;

    public TlsCompatSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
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
    public Socket createSocket() throws IOException {
        // An unconnected socket also gets its protocols set here, before any handshake can happen.
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The delegate layers TLS over the existing socket s, and that layered socket is what gets
        // adjusted.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Keeps the supported list in its own order, filtered by name. For example, supported SSLv3,
     * TLSv1, TLSv1.1 and TLSv1.2 gives enabled TLSv1, TLSv1.1 and TLSv1.2, dropping SSLv3.
     */
    private Socket enableTls(Socket socket) {
        // A socket from the delegate that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            List<String> tls = new ArrayList<>();
            for (String protocol : ((SSLSocket) socket).getSupportedProtocols()) {
                if (protocol.startsWith("TLS")) {
                    tls.add(protocol);
                }
            }
            ((SSLSocket) socket).setEnabledProtocols(tls.toArray(new String[0]));
        }
        return socket;
    }
}
