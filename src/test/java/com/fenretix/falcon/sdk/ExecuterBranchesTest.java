package com.fenretix.falcon.sdk;

import static com.fenretix.falcon.sdk.TestPlatform.MERCHANT;
import static com.fenretix.falcon.sdk.TestPlatform.newRequestId;
import static com.fenretix.falcon.sdk.TestPlatform.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.customer.account.builder.AccountQueryBuilder;
import com.fenretix.falcon.sdk.customer.account.executer.AccountExecuter;
import com.fenretix.falcon.sdk.customer.auth.builder.LivePhotoAuthBuilder;
import com.fenretix.falcon.sdk.customer.auth.builder.LivePhotoAuthQueryBuilder;
import com.fenretix.falcon.sdk.customer.auth.executer.LivePhotoAuthExecuter;
import com.fenretix.falcon.sdk.customer.auth.executer.LivePhotoAuthQueryExecuter;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderInvoiceBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderVoucherBuilder;
import com.fenretix.falcon.sdk.customer.payorder.executer.OrderExecuter;
import com.fenretix.falcon.sdk.customer.payorder.executer.OrderInvoiceExecuter;
import com.fenretix.falcon.sdk.customer.payorder.executer.OrderVoucherExecuter;
import com.fenretix.falcon.sdk.customer.signup.builder.SignUpBuilder;
import com.fenretix.falcon.sdk.customer.signup.builder.SignUpQueryBuilder;
import com.fenretix.falcon.sdk.customer.signup.executer.SignUpExecuter;
import com.fenretix.falcon.sdk.customer.signup.executer.SignUpQueryExecuter;
import com.fenretix.falcon.sdk.exception.ResponseException;
import com.fenretix.falcon.sdk.exception.UnknownException;
import com.fenretix.falcon.sdk.util.ConfigurationUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The outcomes that the executers decide: ERROR, FAILED, and the notification status mapping.
 */
public class ExecuterBranchesTest {

    /**
     * JUnit builds a new test instance per test method, so each test begins with a Recorder whose
     * reached field is still null.
     */
    private final TestPlatform.Recorder listener = new TestPlatform.Recorder();

    @BeforeClass
    public static void startPlatform() throws Exception {
        TestPlatform.start();
    }

    /**
     * Runs the call and expects an UnknownException whose cause is a ResponseException. It returns
     * that exception's reply data. If the call returns normally, fail raises an AssertionError, so
     * the null return is only there to satisfy the compiler.
     */
    private static JSONObject thrownReply(Runnable call) {
        try {
            call.run();
        } catch (UnknownException e) {
            // Any other cause type gives a ClassCastException, which fails the test as well.
            return ((ResponseException) e.getCause()).getResponseData();
        }
        fail("no ResponseException");
        return null;
    }

    @Test
    public void errorReplyIsThrownBeforeDecryption() {
        // The platform holds no certificate for M404, so it can't check the request's signature.
        ConfigurationUtils.setProperty("M404.client.private.key.path", "stubs/keys/M100.p12");
        // Signing with M100's key store lets the request be built, so the ERROR can come only from
        // the platform's side.
        ConfigurationUtils.setProperty("M404.client.private.key.password", "changeit");
        JSONObject reply = thrownReply(() -> new AccountExecuter().bothAccountQuery(new AccountQueryBuilder("M404").setRequestId(newRequestId()), listener));
        assertEquals("ERROR", reply.getString("status"));
        assertTrue(reply.getString("errorMsg").length() > 0);
        // A null reached field shows that the executer threw without calling any listener method.
        assertNull(listener.reached);
    }

    @Test
    public void failedReplyReachesFailureWhereTheExecuterHasThatBranch() {
        String requestId = newRequestId();
        OrderInvoiceExecuter invoices = new OrderInvoiceExecuter();
        // The second send repeats the request id, so the last reply the Recorder keeps is the
        // platform's rejection of a duplicate.
        for (int i = 0; i < 2; i++) {
            invoices.bothInvoiceOrder(new OrderInvoiceBuilder(MERCHANT).setRequestId(requestId), listener);
        }
        assertEquals("requestId already used", listener.assertReached("failure", requestId).getString("errorMsg"));
        // Reusing the same id makes at least the second sign-up a repeat, whatever the first one
        // returned.
        for (int i = 0; i < 2; i++) {
            new SignUpExecuter().bothOrder(new SignUpBuilder(MERCHANT).setRequestId(requestId), listener);
        }
        listener.assertReached("failure", requestId);
        // This id is never sent to any create call, so queries for it find nothing and must come
        // back as failure.
        String unknown = newRequestId();
        new SignUpQueryExecuter().bothOrder(new SignUpQueryBuilder(MERCHANT).setRequestId(unknown), listener);
        listener.assertReached("failure", unknown);
        new OrderExecuter().bothOrderQuery(new OrderQueryBuilder(MERCHANT).setRequestId(unknown), listener);
        listener.assertReached("failure", unknown);

        // Placing an order has no failure branch: FAILED is thrown.
        OrderExecuter orders = new OrderExecuter();
        // The first order makes the id known, so the wrapped second call is the repeat whose
        // FAILED reply gets thrown.
        orders.bothOrder(new OrderBuilder(MERCHANT).setRequestId(requestId), listener);
        JSONObject reply = thrownReply(() -> orders.bothOrder(new OrderBuilder(MERCHANT).setRequestId(requestId), listener));
        assertEquals("FAILED", reply.getString("status"));
    }

    @Test
    public void failedReplyReachesFailureInLivePhotoAndVoucherExecuters() {
        String requestId = newRequestId();
        for (int i = 0; i < 2; i++) {
            new LivePhotoAuthExecuter().bothOrder(new LivePhotoAuthBuilder(MERCHANT).setRequestId(requestId), listener);
        }
        listener.assertReached("failure", requestId);
        String unknown = newRequestId();
        new LivePhotoAuthQueryExecuter().bothOrder(new LivePhotoAuthQueryBuilder(MERCHANT).setRequestId(unknown), listener);
        listener.assertReached("failure", unknown);
        for (int i = 0; i < 2; i++) {
            new OrderVoucherExecuter().bothOrder(new OrderVoucherBuilder(MERCHANT).setRequestId(requestId), listener);
        }
        listener.assertReached("failure", requestId);
    }

    @Test
    public void notificationsMapStatusesAsEachExecuterWrites() throws Exception {
        // Column 1 holds the method OrderExecuter should call and column 2 the one
        // OrderInvoiceExecuter should call; null means no method is called. The loop below uses i
        // as the column index.
        String[][] expected = {
            // status, OrderExecuter, OrderInvoiceExecuter
            {"SUCCESS", "success", "success"},
            {"FAILED", "failure", "failure"},
            {"INIT", "pending", "pending"},
            {"WAIT_USER_CONFIRM", "pending", null},
            {"ACCEPT", "processing", "processing"},
            {"UNKNOWN", null, null},
        };
        OrderExecuter orders = new OrderExecuter();
        OrderInvoiceExecuter invoices = new OrderInvoiceExecuter();
        for (String[] row : expected) {
            // i = 1 sends the notification to orders and i = 2 sends it to invoices. A fresh
            // Recorder per pass keeps an earlier row's result from leaking into a null
            // expectation.
            for (int i = 1; i <= 2; i++) {
                TestPlatform.Recorder recorder = new TestPlatform.Recorder();
                // Appending i gives each pass its own request id, for example "FAILED1" and
                // "FAILED2".
                JSONObject notification = notification(row[0] + i, row[0]);
                try {
                    if (i == 1) {
                        orders.bothCipherCallback(notification, recorder);
                    } else {
                        invoices.bothCipherCallback(notification, recorder);
                    }
                } catch (ResponseException e) {
                    assertEquals(row[0], e.getResponseData().getString("status"));
                }
                // The message, for example "INIT 2", names the row and the executer that did not
                // match.
                assertEquals(row[0] + " " + i, row[i], recorder.reached);
            }
        }
    }
}
