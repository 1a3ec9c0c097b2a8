/*
 * Checks that hmac verification of an opened reply rejects data changed after sealing, including a
 * change nested inside a sub-order array. The exception must report the source string rebuilt from
 * the current data and the hmac that arrived with the reply.
 */
package com.fenretix.falcon.sdk.executer;

import static com.fenretix.falcon.sdk.TestPlatform.MERCHANT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.TestPlatform;
import com.fenretix.falcon.sdk.exception.HmacVerifyException;
import com.fenretix.falcon.sdk.util.CipherWrapper;

import java.util.Collections;

import org.junit.Test;

public class ExecuterTest {

    @Test
    public void bothVerifyHmacOrderRefusesChangedReply() throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("requestId", "R1");
        reply.put("status", "SUCCESS");
        // A nested sub-order shows that verification covers array contents, not only top-level
        // strings.
        reply.put("subOrders", Collections.singletonList(Collections.singletonMap("orderAmount", "5.00")));
        JSONObject data = CipherWrapper.bothDecryptWrap(TestPlatform.start().seal(MERCHANT, null, reply, MERCHANT));
        Executer executer = new Executer();
        // The untouched reply must verify without throwing.
        executer.bothVerifyHmacOrder(data);
        data.getJSONArray("subOrders").getJSONObject(0).put("orderAmount", "500.00");
        try {
            executer.bothVerifyHmacOrder(data);
            fail("changed reply verified");
        } catch (HmacVerifyException e) {
            // The source joins requestId, status and the sub-order JSON with no separators ("R1" +
            // "SUCCESS" + the array). It shows the changed amount 500.00, so the check is rebuilt
            // from the current data.
            assertEquals("R1SUCCESS[{\"orderAmount\":\"500.00\"}]", e.getSource());
            assertEquals(data.getString("hmac"), e.getSourceHmac());
        }
    }
}
