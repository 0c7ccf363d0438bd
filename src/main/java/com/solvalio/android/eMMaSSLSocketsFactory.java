/*
 * HttpClient calls createSocket for a fresh socket or to layer TLS over an already connected one,
 * then connectSocket to bind and connect it with the timeouts from its params.
 */
package com.solvalio.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the https sockets of the requests to the server, over the platform's default SSL socket
 * factory.
 *
 */
class eMMaSSLSocketsFactory implements LayeredSocketFactory
{
    private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket() throws IOException
    {
        return factory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        // Wraps an existing connection in TLS; autoClose decides whether closing the TLS socket
        // also closes the one beneath.
        return factory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
    {
        // A socket handed in by HttpClient is reused; otherwise a new, unconnected TLS socket is
        // made.
        Socket socket = sock != null ? sock : createSocket();
        // Binds only when a local address or a positive port is asked for; a negative port becomes
        // 0, any free port, so address A with port -1 binds A on a free port.
        if (localAddress != null || localPort > 0) socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        // A timeout of 0 in params means waiting without limit, both here for connecting and below
        // for reads.
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return socket;
    }

    @Override
    public boolean isSecure(Socket sock)
    {
        return sock instanceof SSLSocket;
    }
}
