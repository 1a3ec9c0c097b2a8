/*
 * Builds the JSON request for querying a three-element verification binding, in plain, encrypted
 * or both-encrypted form. build() adds requestId and the non-blank userId and signatoryIdNumber.
 * It then adds an MD5 hmac, made with the merchant's key, over merchantId, requestId, userId and
 * signatoryIdNumber concatenated in that order. encryptBuild() and bothEncryptBuild() sign the
 * superclass's order string instead and pass the JSON to CipherWrapper.
 */
package com.fenretix.falcon.sdk.customer.signup.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.ConfigurationUtils;
import com.fenretix.falcon.sdk.util.RSAUtils;
import com.fenretix.falcon.sdk.util.SignUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 三要素验证绑定查询订单
 *
 */
public final class SignUpQueryBuilder extends BuilderSupport {

    /**
     * 商户号
     */
    private String merchantId;

    /**
     * 请求编号
     */
    private String requestId;

    /**
     * 平台用户标识
     */
    private String userId;

    /**
     * 证件号
     */
    private String signatoryIdNumber;

    public SignUpQueryBuilder(String merchantId) {
        this.merchantId = merchantId;
    }

    public SignUpQueryBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public SignUpQueryBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SignUpQueryBuilder setSignatoryIdNumber(String signatoryIdNumber) {
        this.signatoryIdNumber = signatoryIdNumber;
        return this;
    }

    public JSONObject build() {
        JSONObject json = super.build(merchantId);
        // Put even when null; only userId and signatoryIdNumber are dropped when blank.
        json.put("requestId", requestId);
        // A whitespace-only userId or signatoryIdNumber is omitted from the JSON yet still
        // appended to the hmac source.
        if (StringUtils.isNotBlank(userId)) {
            json.put("userId", userId);
        }
        if (StringUtils.isNotBlank(signatoryIdNumber)) {
            json.put("signatoryIdNumber", signatoryIdNumber);
        }
        json.put("hmac", generateHmac());
        return json;
    }

    //按固定字段顺序拼接，再用商户的hmac密钥做md5签名
    private String generateHmac() {
        StringBuilder hmacSource = new StringBuilder();
        // Example: merchantId M1, requestId R9, userId null and signatoryIdNumber 110 give the
        // source M1R9110, with nothing between values.
        hmacSource.append(StringUtils.defaultString(merchantId))
                .append(StringUtils.defaultString(requestId, "")).append(StringUtils.defaultString(userId, ""))
                .append(StringUtils.defaultString(signatoryIdNumber, ""));
        return SignUtils.signMd5(hmacSource.toString(), ConfigurationUtils.getHmacKey(merchantId));
    }

    public JSONObject encryptBuild() {
        JSONObject json = super.assembleBuild();
        // Signed through the MD5 override of orderGenerateHmac below.
        json.put("hmac", orderGenerateHmac());
        return CipherWrapper.encryptWrap(merchantId, json);
    }

    @Override
    protected String orderGenerateHmac() {
        return SignUtils.signMd5(super.orderGenerateHmac(), ConfigurationUtils.getHmacKey(merchantId));
    }

    public JSONObject bothEncryptBuild() {
        JSONObject json = super.assembleBuild();
        try {

            // On failure the trace is printed and the request still goes to bothEncryptWrap, with
            // no hmac.
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    protected byte[] bothOrderGenerateHmac() throws Exception {
        // Bypasses the MD5 override and hashes the superclass's raw string as UTF-8 bytes.
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
