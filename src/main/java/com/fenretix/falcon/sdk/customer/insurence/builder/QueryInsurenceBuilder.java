/*
 * Builds the encrypted insurance query. assembleBuild collects the non-null merchantId and
 * requestId fields, a SHA-256 digest of their values in key order is added as hmac, and the object
 * goes to CipherWrapper with the merchant ID.
 */
package com.fenretix.falcon.sdk.customer.insurence.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.RSAUtils;

/**
 * 查询保险: requestId names the insurance created earlier.
 */
public final class QueryInsurenceBuilder extends BuilderSupport {

    private String merchantId;

    private String requestId;

    public QueryInsurenceBuilder(final String merchantId) {
        this.merchantId = merchantId;
    }

    public QueryInsurenceBuilder setRequestId(String requestId) {
        this.requestId = requestId;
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
            // If hashing fails, only a stack trace is printed and the request is still wrapped,
            // with no hmac.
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
