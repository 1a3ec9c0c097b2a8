/*
 * Builds the JSON request for the three-element verification binding order in one of three forms.
 * build() takes the base object from BuilderSupport for the merchant, adds requestId and each
 * non-blank signatory field, and then signs a fixed-order concatenation of the fields with MD5 and
 * the merchant's hmac key. encryptBuild() and bothEncryptBuild() instead start from the
 * superclass's assembleBuild() and sign the superclass's order string, either with MD5 and the key
 * or with RSAUtils.encryptSHA over its UTF-8 bytes. They then pass the JSON to CipherWrapper.
 * Setters return this for chaining, and merchantId is fixed by the constructor.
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
 * 三要素验证绑定申请订单
 *
 */
public final class SignUpBuilder extends BuilderSupport {

    /**
     * 商户号
     */
    private String merchantId;

    /**
     * 请求编号
     */
    private String requestId;
    /**
     * 姓名
     */
    private String signatoryName;
    /**
     * 证件号
     */
    private String signatoryIdNumber;
    /**
     * 手机号
     */
    private String signatoryMobile;

    /**
     * 身份证正面图片
     */
    private String signatoryIdPhotoFront;
    /**
     * 身份证反面图片
     */
    private String signatoryIdPhotoBack;

    public SignUpBuilder(String merchantId) {
        this.merchantId = merchantId;
    }

    public SignUpBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public SignUpBuilder setSignatoryName(String signatoryName) {
        this.signatoryName = signatoryName;
        return this;
    }

    public SignUpBuilder setSignatoryIdNumber(String signatoryIdNumber) {
        this.signatoryIdNumber = signatoryIdNumber;
        return this;
    }

    public SignUpBuilder setSignatoryMobile(String signatoryMobile) {
        this.signatoryMobile = signatoryMobile;
        return this;
    }

    public SignUpBuilder setSignatoryIdPhotoFront(String signatoryIdPhotoFront) {
        this.signatoryIdPhotoFront = signatoryIdPhotoFront;
        return this;
    }

    public SignUpBuilder setSignatoryIdPhotoBack(String signatoryIdPhotoBack) {
        this.signatoryIdPhotoBack = signatoryIdPhotoBack;
        return this;
    }

    public JSONObject build() {
        JSONObject json = super.build(merchantId);
        // requestId is put even when null, unlike the signatory fields below.
        json.put("requestId", requestId);
        // Null, empty and whitespace-only values are left out of the JSON. generateHmac adds
        // nothing for null or empty, but it still appends a whitespace-only value, so such a value
        // is signed without being sent.
        if (StringUtils.isNotBlank(signatoryName)) {
            json.put("signatoryName", signatoryName);
        }
        if (StringUtils.isNotBlank(signatoryIdNumber)) {
            json.put("signatoryIdNumber", signatoryIdNumber);
        }
        if (StringUtils.isNotBlank(signatoryMobile)) {
            json.put("signatoryMobile", signatoryMobile);
        }
        if (StringUtils.isNotBlank(signatoryIdPhotoFront)) {
            json.put("signatoryIdPhotoFront", signatoryIdPhotoFront);
        }
        if (StringUtils.isNotBlank(signatoryIdPhotoBack)) {
            json.put("signatoryIdPhotoBack", signatoryIdPhotoBack);
        }
        // Added last; generateHmac reads the fields rather than this JSON, so the signature covers
        // the field values.
        json.put("hmac", generateHmac());
        return json;
    }

    //按固定字段顺序拼接，再用商户的hmac密钥做md5签名
    private String generateHmac() {
        StringBuilder hmacSource = new StringBuilder();
        // No separators go between values, so only the order marks field boundaries: merchantId
        // M1, requestId R9 and every other field null give the source M1R9.
        hmacSource.append(StringUtils.defaultString(merchantId))
                .append(StringUtils.defaultString(requestId, "")).append(StringUtils.defaultString(signatoryName, ""))
                .append(StringUtils.defaultString(signatoryIdNumber, "")).append(StringUtils.defaultString(signatoryMobile, ""))
                .append(StringUtils.defaultString(signatoryIdPhotoFront, "")).append(StringUtils.defaultString(signatoryIdPhotoBack, ""));
        // The key is looked up by merchantId on each call.
        return SignUtils.signMd5(hmacSource.toString(), ConfigurationUtils.getHmacKey(merchantId));
    }

    public JSONObject encryptBuild() {
        JSONObject json = super.assembleBuild();
        // Goes through the MD5 override below rather than the superclass's plain string.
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

            // If hashing or UTF-8 encoding throws, the trace is printed and the request is still
            // wrapped, without an hmac key.
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    protected byte[] bothOrderGenerateHmac() throws Exception {
        // Calls the superclass method directly, skipping the MD5 override, so the raw order string
        // is hashed; the hmac put into the JSON is then a byte array, not a string.
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
