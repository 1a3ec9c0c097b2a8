/*
 * Prepares a voucher supplement request in three forms that share the same fields. build gives a
 * plain object whose hmac is an MD5 signature over the fields that are set. encryptBuild MD5-signs
 * the inherited hmac source and wraps the object with CipherWrapper.encryptWrap. bothEncryptBuild
 * hashes that same source with RSAUtils.encryptSHA and wraps the object with bothEncryptWrap. Both
 * MD5 paths take their key from ConfigurationUtils.getHmacKey for the merchant.
 */
package com.fenretix.falcon.sdk.customer.payorder.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.ConfigurationUtils;
import com.fenretix.falcon.sdk.util.RSAUtils;
import com.fenretix.falcon.sdk.util.SignUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 补充凭证信息
 *
 */
public final class OrderVoucherBuilder extends BuilderSupport {

    /**
     * 商家号
     */
    private String merchantId;
    /**
     * 请求报文唯一标识号
     */
    private String requestId;
    /**
     * 订单号
     */
    private String platformRequestId;
    /**
     * 子订单号
     */
    private String subOrderNo;

    public OrderVoucherBuilder(final String merchantId) {
        this.merchantId = merchantId;
    }

    public OrderVoucherBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public OrderVoucherBuilder setPlatformRequestId(String platformRequestId) {
        this.platformRequestId = platformRequestId;
        return this;
    }

    public OrderVoucherBuilder setSubOrderNo(String subOrderNo) {
        this.subOrderNo = subOrderNo;
        return this;
    }

    public JSONObject build() {
        JSONObject json = super.build(this.merchantId);
        // Null, empty and whitespace-only values are left out of the object. generateHmac still
        // appends a whitespace-only value as it is, so such a value enters the signature but not
        // the JSON.
        if (StringUtils.isNotBlank(requestId)) {
            json.put("requestId", this.requestId);
        }
        if (StringUtils.isNotBlank(platformRequestId)) {
            json.put("platformRequestId", this.platformRequestId);
        }
        if (StringUtils.isNotBlank(subOrderNo)) {
            json.put("subOrderNo", this.subOrderNo);
        }
        json.put("hmac", generateHmac());
        return json;
    }

    private String generateHmac() {
        StringBuilder hmacSource = new StringBuilder();
        // Null fields become empty strings, in the fixed order merchantId, requestId,
        // platformRequestId, subOrderNo. For example, M1, R1, null and S2 give the source M1R1S2.
        hmacSource.append(StringUtils.defaultString(this.merchantId)).append(StringUtils.defaultString(this.requestId, "")).append(StringUtils.defaultString(this.platformRequestId, "")).append(StringUtils.defaultString(this.subOrderNo, ""));
        return SignUtils.signMd5(hmacSource.toString(), ConfigurationUtils.getHmacKey(this.merchantId));
    }

    /**
     * 加密构建
     *
     * @return 请求对象
     */
    public JSONObject encryptBuild() {
        JSONObject json = super.assembleBuild();
        // This call uses the override below, so the hmac in this form is the MD5-signed value.
        json.put("hmac", orderGenerateHmac());
        return CipherWrapper.encryptWrap(merchantId, json);
    }

    /**
     * Overrides the parent hmac source to MD5-sign it with the merchant's key. Only encryptBuild
     * uses this signed form.
     */
    @Override
    protected String orderGenerateHmac() {
        return SignUtils.signMd5(super.orderGenerateHmac(), ConfigurationUtils.getHmacKey(merchantId));
    }

    /**
     * 双向加密构建
     *
     * @return 请求对象
     */
    public JSONObject bothEncryptBuild() {
        JSONObject json = super.assembleBuild();
        try {
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    /**
     * Calls super.orderGenerateHmac directly, so the both-encrypted path hashes the unsigned
     * parent source, not the MD5 result of the override above.
     */
    protected byte[] bothOrderGenerateHmac() throws Exception {
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
