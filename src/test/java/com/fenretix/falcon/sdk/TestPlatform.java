package com.fenretix.falcon.sdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.executer.ResultListener;
import com.fenretix.falcon.sdk.util.ConfigurationUtils;
import com.fenretix.falcon.stub.PlatformStub;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Starts the platform stand-in once on a free port and points the SDK's settings
 * (stubs/lw-config.properties) at it, again on every call.
 */
public final class TestPlatform {

    /**
     * M100 is the merchant whose key files and settings the tests use.
     */
    public static final String MERCHANT = "M100";

    /**
     * Seeding with the current time keeps ids from one run apart from ids left by an earlier run;
     * incrementAndGet stays unique across threads.
     */
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    private static PlatformStub stub;

    private static PropertiesConfiguration config;

    public static synchronized PlatformStub start() throws Exception {
        if (stub == null) {
            // Port 0 lets the operating system pick a free port; getPort reports which one was
            // taken.
            stub = PlatformStub.start(0, "stubs/keys");
            config = new PropertiesConfiguration("stubs/lw-config.properties");
            for (Iterator<String> keys = config.getKeys(); keys.hasNext();) {
                String key = keys.next();
                if (key.endsWith(".url")) {
                    config.setProperty(key, config.getString(key).replace(":8443/", ":" + stub.getPort() + "/"));
                }
            }
        }
        ConfigurationUtils.setConfigSource(config);
        return stub;
    }

    /**
     * Gives ids such as "R" followed by the next counter value; the counter is never reset within
     * a run.
     */
    public static String newRequestId() {
        return "R" + IDS.incrementAndGet();
    }

    /**
     * A notification or reply for MERCHANT in the platform's envelope.
     */
    public static JSONObject notification(String requestId, String status) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("requestId", requestId);
        reply.put("status", status);
        // Sealed with no partner and M100's key; the other tests pass a partner id or another key
        // name in these two places.
        return stub.seal(MERCHANT, null, reply, MERCHANT);
    }

    /**
     * Keeps which listener method the reply reached.
     */
    public static class Recorder implements ResultListener {
        /**
         * Stays null until a listener method runs; each later call overwrites both fields.
         */
        public String reached;
        public JSONObject reply;

        public void success(JSONObject reply) {
            record("success", reply);
        }

        public void failure(JSONObject reply) {
            record("failure", reply);
        }

        public void pending(JSONObject reply) {
            record("pending", reply);
        }

        public void processing(JSONObject reply) {
            record("processing", reply);
        }

        private void record(String method, JSONObject reply) {
            this.reached = method;
            this.reply = reply;
        }

        /**
         * The requestId check makes sure the reply belongs to the call just made. If no method
         * ran, the first assertEquals fails against null before reply is read.
         */
        public JSONObject assertReached(String method, String requestId) {
            assertEquals(method, reached);
            assertEquals(requestId, reply.getString("requestId"));
            return reply;
        }
    }
}
