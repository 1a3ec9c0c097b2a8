/*
 * Builds a tax query request for a payee ID card number and an order amount, with the fields set
 * through chained setters. bothEncryptBuild takes the inherited assembleBuild object and adds an
 * hmac entry hashed by bothOrderGenerateHmac. It then wraps the object under merchantId with
 * CipherWrapper.bothEncryptWrap.
 */
package com.fenretix.falcon.sdk.customer.payorder.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.RSAUtils;

public final class TaxQueryBuilder extends BuilderSupport {

    private String merchantId;

    private String subrogateId;

    private String requestId;

    private String payeeIdCardNo;

    private String orderAmount;

    public TaxQueryBuilder(final String merchantId) {
        this.merchantId = merchantId;
    }

    public TaxQueryBuilder setPayeeIdCardNo(String payeeIdCardNo) {
        this.payeeIdCardNo = payeeIdCardNo;
        return this;
    }

    public TaxQueryBuilder setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
        return this;
    }

    public TaxQueryBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public TaxQueryBuilder setSubrogateId(String subrogateId) {
        this.subrogateId = subrogateId;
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
            // A hashing failure is printed and ignored, so the request is wrapped and returned
            // without the hmac entry added here.
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    /**
     * RSAUtils.encryptSHA is applied to the UTF-8 bytes of the inherited hmac source string.
     */
    protected byte[] bothOrderGenerateHmac() throws Exception {
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
