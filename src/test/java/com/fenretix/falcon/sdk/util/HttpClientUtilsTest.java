/*
 * Checks that HttpClientUtils.post3 reaches an HTTPS server, here one on a free loopback port
 * using PlatformStub's TLS context. The server's handler echoes the JSON body back, adding the
 * request's Content-Type header and the server name the client sent in the TLS handshake.
 */
package com.fenretix.falcon.sdk.util;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.TestPlatform;
import com.fenretix.falcon.stub.PlatformStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.net.ssl.ExtendedSSLSession;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class HttpClientUtilsTest {

    @Test
    public void post3ReachesHttpsServerThroughTlsClientWithHostName() throws Exception {
        TestPlatform.start();
        // Port 0 takes a free port; the URL says localhost rather than the IP, since a TLS client
        // sends a host name but not an IP literal as server name.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(PlatformStub.sslContext("stubs/keys")));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject echo = JSONObject.parseObject(IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
                echo.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
                echo.put("serverName", ((ExtendedSSLSession) ((HttpsExchange) exchange).getSSLSession()).getRequestedServerNames().get(0).getEncoded());
                byte[] body = echo.toJSONString().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            JSONObject body = new JSONObject();
            // A non-ASCII value checks that the body survives UTF-8 encoding both ways.
            body.put("name", "张三");
            JSONObject reply = JSONObject.parseObject(HttpClientUtils.post3("https://localhost:" + server.getAddress().getPort() + "/x", body));
            assertEquals("张三", reply.getString("name"));
            assertEquals("application/json;charset=UTF-8", reply.getString("contentType"));
            assertEquals("localhost", new String(reply.getBytes("serverName"), "UTF-8"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
