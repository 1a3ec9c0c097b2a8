/*
 * Builds a live-photo authorization request in three forms. build() returns plain JSON signed with
 * a keyed MD5 over the fields in a fixed order. encryptBuild() and bothEncryptBuild() start from
 * the base class's assembled fields and differ in signature and wrapper: one uses keyed MD5 with
 * CipherWrapper.encryptWrap, the other a SHA digest with CipherWrapper.bothEncryptWrap. Setters
 * return the builder for chaining.
 */
package com.fenretix.falcon.sdk.customer.auth.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.ConfigurationUtils;
import com.fenretix.falcon.sdk.util.RSAUtils;
import com.fenretix.falcon.sdk.util.SignUtils;

import org.apache.commons.lang3.StringUtils;

public final class LivePhotoAuthBuilder extends BuilderSupport {
  private String merchantId;
  private String requestId;
  private String name; // 名称
  private String idCardNumber; // 身份证号
  private String redirectUrl; // 授权结果后端跳转页面地址
  private String notifyUrl; // 授权结果通知地址

  public LivePhotoAuthBuilder(String merchantId) {
    this.merchantId = merchantId;
  }

  public LivePhotoAuthBuilder setRequestId(String requestId) {
    this.requestId = requestId;
    return this;
  }

  public LivePhotoAuthBuilder setName(String name) {
    this.name = name;
    return this;
  }

  public LivePhotoAuthBuilder setIdCardNumber(String idCardNumber) {
    this.idCardNumber = idCardNumber;
    return this;
  }

  public LivePhotoAuthBuilder setRedirectUrl(String redirectUrl) {
    this.redirectUrl = redirectUrl;
    return this;
  }

  public LivePhotoAuthBuilder setNotifyUrl(String notifyUrl) {
    this.notifyUrl = notifyUrl;
    return this;
  }

  public JSONObject build() {
    JSONObject json = super.build(merchantId);
    json.put("requestId", requestId);
    // Optional fields are added only when not blank, while requestId is put unconditionally.
    if (StringUtils.isNotBlank(name)) {
      json.put("name", name);
    }
    if (StringUtils.isNotBlank(idCardNumber)) {
      json.put("idCardNumber", idCardNumber);
    }
    if (StringUtils.isNotBlank(redirectUrl)) {
      json.put("redirectUrl", redirectUrl);
    }
    if (StringUtils.isNotBlank(notifyUrl)) {
      json.put("notifyUrl", notifyUrl);
    }

    json.put("hmac", generateHmac());
    return json;
  }

  /**
   * The signing string concatenates merchantId, requestId, name, idCardNumber, redirectUrl and
   * notifyUrl in that order, with nulls becoming empty; e.g. merchantId "m1", requestId "r1" and
   * the rest null give "m1r1". Blank but non-null values such as " " are still appended.
   */
  private String generateHmac() {
    StringBuilder hmacSource = new StringBuilder();
    hmacSource.append(StringUtils.defaultString(merchantId))
        .append(StringUtils.defaultString(requestId, ""))
        .append(StringUtils.defaultString(name, ""))
        .append(StringUtils.defaultString(idCardNumber, ""))
        .append(StringUtils.defaultString(redirectUrl, ""))
        .append(StringUtils.defaultString(notifyUrl, ""));
    return SignUtils.signMd5(hmacSource.toString(), ConfigurationUtils.getHmacKey(merchantId));
  }

  public JSONObject encryptBuild() {
    JSONObject json = super.assembleBuild();
    json.put("hmac", orderGenerateHmac());
    return CipherWrapper.encryptWrap(merchantId, json);
  }

  @Override
  protected String orderGenerateHmac() {
    // Signs the base class's ordered string with the merchant's hmac key, so encryptBuild()
    // carries a keyed MD5.
    return SignUtils.signMd5(super.orderGenerateHmac(), ConfigurationUtils.getHmacKey(merchantId));
  }

  public JSONObject bothEncryptBuild() {
    JSONObject json = super.assembleBuild();
    try {
      json.put("hmac", bothOrderGenerateHmac());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return CipherWrapper.bothEncryptWrap(merchantId, json);
  }

  protected byte[] bothOrderGenerateHmac() throws Exception {
    // Calls super.orderGenerateHmac() directly, so the SHA digest covers the unsigned base-class
    // string, not the keyed MD5 from the override.
    return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
  }
}
