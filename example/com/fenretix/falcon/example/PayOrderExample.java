/*
 * Places a pay order through the SDK, then queries it, printing each reply under the status the
 * listener is called with. Both calls share one merchant ID, one request ID and one listener.
 */
package com.fenretix.falcon.example;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.executer.OrderExecuter;
import com.fenretix.falcon.sdk.executer.ResultListener;
import com.fenretix.falcon.sdk.util.ConfigurationUtils;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * A merchant's program: places a pay order, then queries it.
 */
public class PayOrderExample {

    public static void main(String[] args) throws Exception {
        // Loaded before anything else runs, so the key paths, timeouts and other settings the SDK
        // reads while building and sending requests are in place.
        ConfigurationUtils.setConfigSource(new PropertiesConfiguration("stubs/lw-config.properties"));
        ResultListener listener = new ResultListener() {
            public void success(JSONObject reply) {
                System.out.println("success: " + reply);
            }

            public void failure(JSONObject reply) {
                System.out.println("failure: " + reply);
            }

            public void pending(JSONObject reply) {
                System.out.println("pending: " + reply);
            }

            public void processing(JSONObject reply) {
                System.out.println("processing: " + reply);
            }
        };
        // The millisecond clock makes the ID differ between runs, though two runs in the same
        // millisecond would repeat it. The query below reuses it to name this order.
        String requestId = "R" + System.currentTimeMillis();
        OrderExecuter executer = new OrderExecuter();
        executer.bothOrder(new OrderBuilder("M100").setRequestId(requestId).setPayeeName("Zhang San")
                .setPayeeIdCardNo("110101199001011234").setPayeeAccountNo("6222020200001234567")
                .setOrderAmount("100.00").setOrderTitle("service fee"), listener);
        executer.bothOrderQuery(new OrderQueryBuilder("M100").setRequestId(requestId), listener);
    }
}
