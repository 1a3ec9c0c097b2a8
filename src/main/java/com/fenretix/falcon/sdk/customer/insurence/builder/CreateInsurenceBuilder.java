/*
 * Collects the fields of an insurance creation request through chained setters, each of which
 * returns the builder. bothEncryptBuild takes the object from the inherited assembleBuild and adds
 * an hmac entry from bothOrderGenerateHmac. It then passes that object, with merchantId, to
 * CipherWrapper.bothEncryptWrap.
 */
package com.fenretix.falcon.sdk.customer.insurence.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.RSAUtils;

public final class CreateInsurenceBuilder extends BuilderSupport {

    private String merchantId;

    private String requestId;

    private String insuredName;

    private String insuredNum;

    private String insuredTelNum;

    private String effectiveTm;

    private String terminalTm;

    /**
     * merchantId is set only here, and bothEncryptBuild uses it as the key for the encryption
     * wrap.
     */
    public CreateInsurenceBuilder(final String merchantId) {
        this.merchantId = merchantId;
    }

    public CreateInsurenceBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public CreateInsurenceBuilder setInsuredName(String insuredName) {
        this.insuredName = insuredName;
        return this;
    }

    public CreateInsurenceBuilder setInsuredNum(String insuredNum) {
        this.insuredNum = insuredNum;
        return this;
    }

    public CreateInsurenceBuilder setInsuredTelNum(String insuredTelNum) {
        this.insuredTelNum = insuredTelNum;
        return this;
    }

    public CreateInsurenceBuilder setEffectiveTm(String effectiveTm) {
        this.effectiveTm = effectiveTm;
        return this;
    }

    public CreateInsurenceBuilder setTerminalTm(String terminalTm) {
        this.terminalTm = terminalTm;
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
            // If hashing throws, only the stack trace is printed and the put is skipped, so the
            // request is still wrapped and returned without an hmac entry added here.
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    /**
     * Hashes the UTF-8 bytes of the inherited orderGenerateHmac string with RSAUtils.encryptSHA.
     * Calling getBytes with a charset name is what needs the throws clause.
     */
    protected byte[] bothOrderGenerateHmac() throws Exception {
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
