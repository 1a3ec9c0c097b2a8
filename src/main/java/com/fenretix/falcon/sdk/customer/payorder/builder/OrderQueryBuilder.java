/*
 * Builds the encrypted order-result query. Reflection gathers merchantId and requestId when set,
 * their ordered values are digested into hmac, and CipherWrapper wraps the result.
 */
package com.fenretix.falcon.sdk.customer.payorder.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.RSAUtils;

/**
 * 下单结果查询: requestId names the order placed earlier.
 */
public final class OrderQueryBuilder extends BuilderSupport {

    private String merchantId;

    private String requestId;

    public OrderQueryBuilder(final String merchantId) {
        this.merchantId = merchantId;
    }

    public OrderQueryBuilder setRequestId(String requestId) {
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
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    /**
     * Digests the same source string that the executer rebuilds from replies, over its UTF-8
     * bytes. The raw 32 bytes go into the JSON as they are.
     */
    protected byte[] bothOrderGenerateHmac() throws Exception {
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
