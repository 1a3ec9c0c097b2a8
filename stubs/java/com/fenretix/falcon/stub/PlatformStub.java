/*
 * Stand-in for the payout platform, which can't be had here: for the SDK's tests and the README
 * example only. It is not the platform and holds nothing of it but the wire format the SDK speaks.
 */
package com.fenretix.falcon.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.reader.PathCertificateReader;
import com.fenretix.falcon.sdk.util.AESUtils;
import com.fenretix.falcon.sdk.util.Constants;
import com.fenretix.falcon.sdk.util.RSAUtils;
import com.fenretix.falcon.sdk.util.RandomUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * An HTTPS server on 127.0.0.1 doing the platform's side of the wire with the SDK's own util
 * classes. Each URL key of the SDK's settings is served at its own path ("pay.order.url" at
 * /pay/order). A request is opened with the platform private key (keys/platform.p12) and its
 * "hmac" checked with the sender's certificate (keys/&lt;owner&gt;.cer); the reply is signed with the
 * platform private key and its AES key encrypted to the sender's certificate. What it answers is
 * computed from the request and what it recorded before.
 */
public class PlatformStub implements HttpHandler {

    public static final String PASSWORD = "changeit";

    private static final String HMAC = "hmac";

    /**
     * URL key to what the platform does there: create or query a record of a kind, or answer with
     * the request's fields.
     */
    private static final Map<String, String> ROUTES = new HashMap<String, String>();

    static {
        route("create order", "pay.order.url", "merchant.pay.order.url");
        route("query order", "pay.order.query.url", "pay.order.detail.query.url", "pay.merchant.order.detail.query.url",
                "pay.merchant.trans.detail.query.url");
        route("create invoice", "pay.order.invoice.url");
        route("query invoice", "pay.order.invoice.query.url", "pay.order.invoice.record.url");
        route("create voucher", "order.voucher.url");
        route("create insurance", "insurance.create.url");
        route("query insurance", "insurance.query.url");
        route("create signUp", "signUp.order.url");
        route("query signUp", "signUp.query.url");
        route("create livePhoto", "live.photo.auth.url");
        route("query livePhoto", "live.photo.auth.query.url");
        route("answer", "pay.tax.query.url", "account.query.url", "account.merchant.query.url", "account.subrogate.query.url",
                "account.recharge.query.url");
    }

    private final String keyDir;

    private final String privateKey;

    private final Map<String, JSONObject> records = new HashMap<String, JSONObject>();

    private HttpsServer server;

    public PlatformStub(String keyDir) throws Exception {
        this.keyDir = keyDir;
        this.privateKey = PathCertificateReader.privateKeyOf(keyDir + "/platform.p12", PASSWORD);
    }

    private static void route(String action, String... keys) {
        for (String key : keys) {
            ROUTES.put(key, action);
        }
    }

    /**
     * Usage: PlatformStub PORT [KEY_DIR]; the keys default to stubs/keys.
     */
    public static void main(String[] args) throws Exception {
        PlatformStub stub = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/keys");
        System.out.println("platform stand-in listening on https://localhost:" + stub.getPort());
    }

    /**
     * Starts a stand-in on 127.0.0.1; port 0 takes a free one.
     */
    public static PlatformStub start(int port, String keyDir) throws Exception {
        PlatformStub stub = new PlatformStub(keyDir);
        stub.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyDir)));
        stub.server.createContext("/", stub);
        stub.server.start();
        return stub;
    }

    /**
     * TLS with the platform's certificate and key.
     */
    public static SSLContext sslContext(String keyDir) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyDir + "/platform.p12")) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String key = exchange.getRequestURI().getPath().substring(1).replace('/', '.') + ".url";
            reply = answer(key, JSON.parseObject(IOUtils.toString(exchange.getRequestBody(), Constants.CHARSET)));
        } catch (Exception e) {
            // Not opened, not verified, or nothing served here: the plain reply that the
            // executers check before decrypting.
            reply = new JSONObject();
            reply.put(Constants.STATUS, Constants.ERROR);
            reply.put(Constants.ERROR_MSG, String.valueOf(e));
        }
        byte[] body = reply.toJSONString().getBytes(Constants.CHARSET);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String key, JSONObject envelope) throws Exception {
        if (!ROUTES.containsKey(key)) {
            throw new IllegalArgumentException("nothing served at " + key);
        }
        String[] route = ROUTES.get(key).split(" ");
        String merchantId = envelope.getString(Constants.MERCHANT_ID);
        String partnerId = envelope.getString("partnerId");
        String owner = StringUtils.defaultIfBlank(partnerId, merchantId);
        JSONObject request = open(envelope);
        if (!RSAUtils.verify(digest(request), certificate(owner), request.getString(HMAC))) {
            throw new IllegalArgumentException("hmac verify fail");
        }
        String record = route[route.length - 1] + " " + merchantId + " " + request.getString(Constants.REQUEST_ID);
        JSONObject reply = records.get(record);
        if ("query".equals(route[0])) {
            if (reply == null) {
                reply = failed(request, "no " + route[1] + " with this requestId");
            }
        } else if ("create".equals(route[0]) && reply != null) {
            reply = failed(request, "requestId already used");
        } else {
            reply = (JSONObject) request.clone();
            reply.remove(HMAC);
            reply.put(Constants.STATUS, Constants.SUCCESS);
            if ("create".equals(route[0])) {
                reply.put(Constants.SERIAL_NUMBER, "SN" + (records.size() + 1));
                records.put(record, reply);
            }
        }
        return seal(merchantId, partnerId, reply, owner);
    }

    private static JSONObject failed(JSONObject request, String errorMsg) {
        JSONObject reply = new JSONObject();
        reply.put(Constants.REQUEST_ID, request.getString(Constants.REQUEST_ID));
        reply.put(Constants.STATUS, Constants.FAILED);
        reply.put(Constants.ERROR_MSG, errorMsg);
        return reply;
    }

    /**
     * Opens a request envelope with the platform private key.
     */
    public JSONObject open(JSONObject envelope) throws Exception {
        String aesKey = RSAUtils.decryptByPrivateKey(envelope.getString("encryptKey"), privateKey);
        return JSON.parseObject(AESUtils.decryptFromBase64(envelope.getString("data"), aesKey));
    }

    /**
     * A reply or notification in the platform's envelope: signed with the platform private key, its
     * AES key encrypted to keys/&lt;certificate&gt;.cer.
     */
    public JSONObject seal(String merchantId, String partnerId, JSONObject reply, String certificate) throws Exception {
        JSONObject data = (JSONObject) reply.clone();
        data.put(HMAC, RSAUtils.sign(digest(data), privateKey));
        String aesKey = RandomUtils.generateAlphaAndDigit(16);
        JSONObject envelope = new JSONObject();
        envelope.put("data", AESUtils.encryptToBase64(data.toJSONString(), aesKey));
        envelope.put("encryptKey", RSAUtils.encryptByPublicKey(aesKey, certificate(certificate)));
        envelope.put(Constants.MERCHANT_ID, merchantId);
        envelope.put(Constants.REQUEST_ID, reply.getString(Constants.REQUEST_ID));
        envelope.put("partnerId", partnerId);
        return envelope;
    }

    private static byte[] digest(JSONObject json) throws Exception {
        return RSAUtils.encryptSHA(BuilderSupport.orderHmacSource(json).getBytes(Constants.CHARSET));
    }

    private String certificate(String name) throws Exception {
        return PathCertificateReader.publicKeyOf(keyDir + "/" + name + ".cer");
    }
}
