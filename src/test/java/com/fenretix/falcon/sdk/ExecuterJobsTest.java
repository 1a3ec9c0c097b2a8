package com.fenretix.falcon.sdk;

import static com.fenretix.falcon.sdk.TestPlatform.MERCHANT;
import static com.fenretix.falcon.sdk.TestPlatform.newRequestId;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.customer.account.builder.AccountQueryBuilder;
import com.fenretix.falcon.sdk.customer.account.builder.RechargeQueryBuilder;
import com.fenretix.falcon.sdk.customer.account.builder.SubrogateQueryBuilder;
import com.fenretix.falcon.sdk.customer.account.executer.AccountExecuter;
import com.fenretix.falcon.sdk.customer.auth.builder.LivePhotoAuthBuilder;
import com.fenretix.falcon.sdk.customer.auth.builder.LivePhotoAuthQueryBuilder;
import com.fenretix.falcon.sdk.customer.auth.executer.LivePhotoAuthExecuter;
import com.fenretix.falcon.sdk.customer.auth.executer.LivePhotoAuthQueryExecuter;
import com.fenretix.falcon.sdk.customer.insurence.builder.CreateInsurenceBuilder;
import com.fenretix.falcon.sdk.customer.insurence.builder.QueryInsurenceBuilder;
import com.fenretix.falcon.sdk.customer.insurence.executer.InsurenceExecuter;
import com.fenretix.falcon.sdk.customer.payorder.builder.InvoiceQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.MerchantOrderBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.MerchantOrderDetailQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderDetailQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderInvoiceBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderInvoiceQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderVoucherBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.TaxQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.entity.MerchantSubOrder;
import com.fenretix.falcon.sdk.customer.payorder.entity.TransferSceneReportInfo;
import com.fenretix.falcon.sdk.customer.payorder.executer.OrderExecuter;
import com.fenretix.falcon.sdk.customer.payorder.executer.OrderInvoiceExecuter;
import com.fenretix.falcon.sdk.customer.payorder.executer.OrderVoucherExecuter;
import com.fenretix.falcon.sdk.customer.signup.builder.SignUpBuilder;
import com.fenretix.falcon.sdk.customer.signup.builder.SignUpQueryBuilder;
import com.fenretix.falcon.sdk.customer.signup.executer.SignUpExecuter;
import com.fenretix.falcon.sdk.customer.signup.executer.SignUpQueryExecuter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every request that the SDK sends, each through its executer against the platform stand-in.
 */
public class ExecuterJobsTest {

    /**
     * One Recorder per test instance. Every call below overwrites it, so a check must follow the
     * call it refers to.
     */
    private final TestPlatform.Recorder listener = new TestPlatform.Recorder();

    /**
     * Both executers are reused across calls within a test; create and query calls go through the
     * same instance.
     */
    private final OrderExecuter orders = new OrderExecuter();

    private final OrderInvoiceExecuter invoices = new OrderInvoiceExecuter();

    @BeforeClass
    public static void startPlatform() throws Exception {
        TestPlatform.start();
    }

    /**
     * Places a pay order under a fresh request id and returns that id. The reply stays in listener
     * for the caller to check.
     */
    private String placeOrder() {
        String requestId = newRequestId();
        orders.bothOrder(new OrderBuilder(MERCHANT).setRequestId(requestId).setPayeeName("李四").setOrderAmount("10.00"), listener);
        return requestId;
    }

    /**
     * Builds a merchant order carrying one sub-order (S1, 5.00) and one scene report. The detail
     * tests below rely on that single sub-order and on payee type PERSON.
     */
    private String placeMerchantOrder() {
        MerchantSubOrder subOrder = new MerchantSubOrder();
        subOrder.setSubOrderNo("S1");
        subOrder.setPayeeName("王五");
        subOrder.setOrderAmount("5.00");
        TransferSceneReportInfo report = new TransferSceneReportInfo();
        report.setInfoType("shopUrl");
        report.setInfoContent("https://shop.example");
        String requestId = newRequestId();
        orders.bothMerchantOrder(new MerchantOrderBuilder(MERCHANT).setRequestId(requestId).setPayeeType("PERSON")
                .addMerchantSubOrder(subOrder).addTransferSceneReportInfo(report), listener);
        return requestId;
    }

    /**
     * Requests an invoice with remit request id R0 and ticket item T1. The invoice tests look for
     * these two values in their replies.
     */
    private String requestInvoice() {
        String requestId = newRequestId();
        invoices.bothInvoiceOrder(new OrderInvoiceBuilder(MERCHANT).setRequestId(requestId).setRemitRequestId("R0").setTicketItemId("T1"), listener);
        return requestId;
    }

    @Test
    public void placesPayOrder() {
        String requestId = placeOrder();
        JSONObject reply = listener.assertReached("success", requestId);
        // The payee name and amount come back exactly as sent, including the non-ASCII name.
        assertEquals("李四", reply.getString("payeeName"));
        assertEquals("10.00", reply.getString("orderAmount"));
    }

    @Test
    public void placesMerchantOrderWithSubOrdersAndSceneReports() {
        JSONObject reply = listener.assertReached("success", placeMerchantOrder());
        // Sub-orders and scene reports come back as arrays; index 0 is the single entry that was
        // sent.
        assertEquals("王五", reply.getJSONArray("subOrders").getJSONObject(0).getString("payeeName"));
        assertEquals("shopUrl", reply.getJSONArray("transferSceneReportInfos").getJSONObject(0).getString("infoType"));
    }

    @Test
    public void queriesOrderResult() {
        String requestId = placeOrder();
        // The serial number is read straight after placing the order, before the query call
        // overwrites listener.reply.
        String serialNumber = listener.reply.getString("serialNumber");
        orders.bothOrderQuery(new OrderQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        // The query must return the same serial number as the order it looks up.
        assertEquals(serialNumber, listener.assertReached("success", requestId).getString("serialNumber"));
    }

    @Test
    public void queriesOrderDetails() {
        String requestId = placeOrder();
        orders.bothOrderDetailQuery(new OrderDetailQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        // The detail reply carries the 10.00 amount set in placeOrder.
        assertEquals("10.00", listener.assertReached("success", requestId).getString("orderAmount"));
    }

    @Test
    public void queriesMerchantOrderDetails() {
        String requestId = placeMerchantOrder();
        orders.bothMerchantOrderDetailQuery(new MerchantOrderDetailQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        // PERSON is the payee type placeMerchantOrder sets.
        assertEquals("PERSON", listener.assertReached("success", requestId).getString("payeeType"));
    }

    @Test
    public void queriesMerchantTransactionDetails() {
        String requestId = placeMerchantOrder();
        orders.bothMerchantTransDetailQuery(new MerchantOrderDetailQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        // placeMerchantOrder adds exactly one sub-order, so the transaction details list has size
        // 1.
        assertEquals(1, listener.assertReached("success", requestId).getJSONArray("subOrders").size());
    }

    @Test
    public void queriesTax() {
        String requestId = newRequestId();
        // The tax query needs no earlier order; the amount sent is echoed back.
        orders.taxQuery(new TaxQueryBuilder(MERCHANT).setRequestId(requestId).setPayeeIdCardNo("110101199001011234").setOrderAmount("99.00"), listener);
        assertEquals("99.00", listener.assertReached("success", requestId).getString("orderAmount"));
    }

    @Test
    public void opensOrderNotification() throws Exception {
        orders.bothCipherCallback(TestPlatform.notification("N1", "SUCCESS"), listener);
        listener.assertReached("success", "N1");
    }

    @Test
    public void requestsInvoice() {
        // requestInvoice both sends the request and returns the id that the reply must carry.
        assertEquals("T1", listener.assertReached("success", requestInvoice()).getString("ticketItemId"));
    }

    @Test
    public void queriesInvoiceOrder() {
        String requestId = requestInvoice();
        invoices.bothInvoiceOrderQuery(new OrderInvoiceQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        // R0 is the remit request id that requestInvoice sent.
        assertEquals("R0", listener.assertReached("success", requestId).getString("remitRequestId"));
    }

    @Test
    public void queriesInvoiceRecords() {
        String requestId = requestInvoice();
        invoices.bothInvoiceRecordQuery(new InvoiceQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        assertEquals("T1", listener.assertReached("success", requestId).getString("ticketItemId"));
    }

    @Test
    public void opensInvoiceNotification() throws Exception {
        // Same check as the order notification, here through the invoice executer's own status
        // mapping.
        invoices.bothCipherCallback(TestPlatform.notification("N2", "SUCCESS"), listener);
        listener.assertReached("success", "N2");
    }

    @Test
    public void addsVoucherToOrder() {
        String requestId = newRequestId();
        // The voucher reply echoes the platform request id P1 that was sent.
        new OrderVoucherExecuter().bothOrder(new OrderVoucherBuilder(MERCHANT).setRequestId(requestId).setPlatformRequestId("P1").setSubOrderNo("S1"), listener);
        assertEquals("P1", listener.assertReached("success", requestId).getString("platformRequestId"));
    }

    @Test
    public void queriesAccount() {
        String requestId = newRequestId();
        new AccountExecuter().bothAccountQuery(new AccountQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        // The account reply names the merchant the query was built for.
        assertEquals(MERCHANT, listener.assertReached("success", requestId).getString("merchantId"));
    }

    @Test
    public void queriesMerchantAccount() {
        String requestId = newRequestId();
        // Only the branch and request id are checked for this query.
        new AccountExecuter().bothMerchantAccountQuery(new AccountQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        listener.assertReached("success", requestId);
    }

    @Test
    public void queriesPayee() {
        String requestId = newRequestId();
        new AccountExecuter().bothSubrogateQuery(new SubrogateQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        listener.assertReached("success", requestId);
    }

    @Test
    public void queriesRecharges() {
        String requestId = newRequestId();
        new AccountExecuter().bothRechargeQuery(new RechargeQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        listener.assertReached("success", requestId);
    }

    @Test
    public void createsAndQueriesInsurance() {
        String requestId = newRequestId();
        InsurenceExecuter executer = new InsurenceExecuter();
        executer.bothCreateInsurance(new CreateInsurenceBuilder(MERCHANT).setRequestId(requestId).setInsuredName("赵六")
                .setEffectiveTm("2027-01-01").setTerminalTm("2027-12-31"), listener);
        // The serial number from creation is kept so the query for the same request id can be
        // compared against it.
        String serialNumber = listener.assertReached("success", requestId).getString("serialNumber");
        executer.bothQueryInsurance(new QueryInsurenceBuilder(MERCHANT).setRequestId(requestId), listener);
        assertEquals(serialNumber, listener.assertReached("success", requestId).getString("serialNumber"));
    }

    @Test
    public void signsUpAndQueriesSignatory() {
        String requestId = newRequestId();
        new SignUpExecuter().bothOrder(new SignUpBuilder(MERCHANT).setRequestId(requestId).setSignatoryName("孙七")
                .setSignatoryIdNumber("110101199001011234").setSignatoryMobile("13800000000"), listener);
        listener.assertReached("success", requestId);
        // The query reuses the sign-up's request id, and the signatory name sent at sign-up must
        // come back.
        new SignUpQueryExecuter().bothOrder(new SignUpQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        assertEquals("孙七", listener.assertReached("success", requestId).getString("signatoryName"));
    }

    @Test
    public void requestsAndQueriesLivePhotoAuthentication() {
        String requestId = newRequestId();
        new LivePhotoAuthExecuter().bothOrder(new LivePhotoAuthBuilder(MERCHANT).setRequestId(requestId).setName("周八")
                .setIdCardNumber("110101199001011234").setNotifyUrl("https://merchant.example/notify"), listener);
        listener.assertReached("success", requestId);
        // As with sign-up, the query for the same id returns the name given in the authentication
        // request.
        new LivePhotoAuthQueryExecuter().bothOrder(new LivePhotoAuthQueryBuilder(MERCHANT).setRequestId(requestId), listener);
        assertEquals("周八", listener.assertReached("success", requestId).getString("name"));
    }
}
