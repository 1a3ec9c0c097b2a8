/*
 * Sends a JSON body by POST and returns the reply text, with timeouts and content type taken from
 * the settings. Each call builds a fresh HttpClient whose socket factory connects plain TCP, then
 * layers a BouncyCastle TLS session over it. HttpClient is handed a wrapper socket whose streams
 * are the TLS ones.
 */
package com.fenretix.falcon.sdk.util;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.tls.support_1_6.TLSClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.SecureRandom;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.crypto.tls.TlsClientProtocol;

/**
 * Posts the SDK's requests. An https URL runs its handshake in BouncyCastle's TlsClientProtocol
 * with a TLSClient, which sends the server_name extension; an http URL goes plain.
 */
public class HttpClientUtils {

    /**
     * Milliseconds, used for the connect and read timeouts when the settings give null.
     */
    private static final int DEFAULT_TIMEOUT = 30000;

    /**
     * Registered as the SSL socket factory, so HttpClient calls it only for https routes; plain
     * http uses its default factory.
     */
    private static final LayeredConnectionSocketFactory TLS_SOCKET_FACTORY = new LayeredConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The TCP connect comes first, bounded by the connect timeout, and the handshake then
            // runs over the connected socket.
            socket.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(final Socket socket, String target, int port, HttpContext context) throws IOException {
            final TlsClientProtocol protocol = new TlsClientProtocol(socket.getInputStream(), socket.getOutputStream(), new SecureRandom());
            // Blocks until the handshake completes, and a failed handshake throws IOException out
            // of connectSocket.
            protocol.connect(new TLSClient(target, socket));
            // HttpClient reads and writes through this socket; the TLS records go over the
            // connected one.
            return new Socket() {
                @Override
                public InputStream getInputStream() {
                    return protocol.getInputStream();
                }

                @Override
                public OutputStream getOutputStream() {
                    return protocol.getOutputStream();
                }

                @Override
                public void setSoTimeout(int timeout) throws SocketException {
                    // Timeouts go to the connected socket, since reads from the TLS stream block
                    // on it. This is how HttpClient's socket timeout takes effect.
                    socket.setSoTimeout(timeout);
                }

                @Override
                public int getSoTimeout() throws SocketException {
                    return socket.getSoTimeout();
                }

                @Override
                public synchronized void close() throws IOException {
                    try {
                        // The TLS layer closes first. If that throws, the finally block still
                        // closes the TCP socket and the wrapper.
                        protocol.close();
                    } finally {
                        socket.close();
                        super.close();
                    }
                }
            };
        }
    };

    /**
     * Posts the JSON with Content-Type http.content.type.v3 and gives the reply text.
     */
    public static String post3(String url, JSONObject body) throws IOException {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(ObjectUtils.defaultIfNull(ConfigurationUtils.getConnectTimeout(), DEFAULT_TIMEOUT))
                .setSocketTimeout(ObjectUtils.defaultIfNull(ConfigurationUtils.getReadTimeout(), DEFAULT_TIMEOUT))
                .build();
        HttpPost post = new HttpPost(url);
        post.setConfig(config);
        post.setHeader("Content-Type", ConfigurationUtils.getHttpContentTypeV3());
        // The body text is encoded with Constants.CHARSET, separately from any charset the
        // configured Content-Type names.
        post.setEntity(new StringEntity(body.toJSONString(), Constants.CHARSET));
        try (CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(TLS_SOCKET_FACTORY).build()) {
            // The entity is read fully before try-with-resources closes the client, and the text
            // is returned whatever the HTTP status.
            return EntityUtils.toString(client.execute(post).getEntity(), Constants.CHARSET);
        }
    }
}
