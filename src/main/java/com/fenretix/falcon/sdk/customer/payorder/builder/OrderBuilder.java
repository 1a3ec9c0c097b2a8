/*
 * Builds the encrypted request that creates a pay order for one payee. Setters fill the fields and
 * return this for chaining. bothEncryptBuild then collects every non-null field by reflection,
 * adds the SHA-256 digest of their values in key order as hmac, and hands the object to
 * CipherWrapper with the merchant ID.
 */
package com.fenretix.falcon.sdk.customer.payorder.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.RSAUtils;

/**
 * 创建付款订单: one payee.
 */
public final class OrderBuilder extends BuilderSupport {

    /**
     * 商家ID
     */
    private String merchantId;
    /**
     * 请求单号
     */
    private String requestId;
    /**
     * 收款人用户ID
     */
    private String subrogateId;
    /**
     * 收款人姓名
     */
    private String payeeName;
    /**
     * 收款人身份证号
     */
    private String payeeIdCardNo;
    /**
     * 收款人账号
     */
    private String payeeAccountNo;
    /**
     * 订单金额
     */
    private String orderAmount;
    /**
     * 订单标题
     */
    private String orderTitle;
    /**
     * 备注
     */
    private String remark;
    /**
     * 付款结果通知地址
     */
    private String notifyUrl;

    /**
     * merchantId is a declared field too, so it lands in the payload and the hmac source as well
     * as in the wrapper call.
     */
    public OrderBuilder(final String merchantId) {
        this.merchantId = merchantId;
    }

    public OrderBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public OrderBuilder setSubrogateId(String subrogateId) {
        this.subrogateId = subrogateId;
        return this;
    }

    public OrderBuilder setPayeeName(String payeeName) {
        this.payeeName = payeeName;
        return this;
    }

    public OrderBuilder setPayeeIdCardNo(String payeeIdCardNo) {
        this.payeeIdCardNo = payeeIdCardNo;
        return this;
    }

    public OrderBuilder setPayeeAccountNo(String payeeAccountNo) {
        this.payeeAccountNo = payeeAccountNo;
        return this;
    }

    /**
     * Kept as text, so the amount is hashed exactly as written: 100.00 and 100 give different hmac
     * sources.
     */
    public OrderBuilder setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
        return this;
    }

    public OrderBuilder setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
        return this;
    }

    public OrderBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public OrderBuilder setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    /**
     * 双向加密构建请求对象
     *
     * @return 请求对象
     */
    public JSONObject bothEncryptBuild() {
        // Sorted keys run merchantId, notifyUrl, orderAmount, orderTitle, payeeAccountNo,
        // payeeIdCardNo, payeeName, remark, requestId, subrogateId. With only merchantId M100,
        // orderAmount 100.00 and requestId R1 set, the source is M100100.00R1.
        JSONObject json = super.assembleBuild();
        try {
            // A failed digest prints its trace and leaves hmac out, and the order is still wrapped
            // and returned.
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    protected byte[] bothOrderGenerateHmac() throws Exception {
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
