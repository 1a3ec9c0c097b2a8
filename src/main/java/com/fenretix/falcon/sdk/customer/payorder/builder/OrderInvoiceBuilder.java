/*
 * Builds an invoice creation request from a merchant, a request number, a payment request number,
 * a ticket item and a notify address, all set through chained setters. bothEncryptBuild adds an
 * hmac entry, hashed from the inherited source, to the assembleBuild object. It then wraps the
 * object under merchantId with CipherWrapper.bothEncryptWrap.
 */
package com.fenretix.falcon.sdk.customer.payorder.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.RSAUtils;

/**
 * 创建发票
 *
 */
public final class OrderInvoiceBuilder extends BuilderSupport {
    /**
     * 商家ID
     */
    private String merchantId;
    /**
     * 请求单号
     */
    private String requestId;
    /**
     * 付款请求单号
     */
    private String remitRequestId;
    /**
     * 开票基础信息标识号
     */
    private String ticketItemId;
    /**
     * 通知地址
     */
    private String notifyUrl;

    public OrderInvoiceBuilder(final String merchantId) {
        this.merchantId = merchantId;
    }

    public OrderInvoiceBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public OrderInvoiceBuilder setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public OrderInvoiceBuilder setRemitRequestId(String remitRequestId) {
        this.remitRequestId = remitRequestId;
        return this;
    }

    public OrderInvoiceBuilder setTicketItemId(String ticketItemId) {
        this.ticketItemId = ticketItemId;
        return this;
    }

    /**
     * 双向加密构建请求对象
     *
     * @return 请求对象
     */
    public JSONObject bothEncryptBuild() {
        JSONObject json = super.assembleBuild();
        try {
            // If hashing throws, the put is skipped and only the stack trace is printed; the
            // wrapped request is still returned.
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    /**
     * The inherited hmac string is hashed as UTF-8 bytes with RSAUtils.encryptSHA, and the
     * resulting bytes become the hmac value.
     */
    protected byte[] bothOrderGenerateHmac() throws Exception {
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
