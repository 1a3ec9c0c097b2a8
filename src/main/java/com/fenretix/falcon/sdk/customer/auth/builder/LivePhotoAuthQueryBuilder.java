/*
 * Builds a live-photo authorization query carrying only merchantId and requestId. It offers the
 * same three forms as the authorization builder: plain JSON with a keyed MD5 hmac, a keyed-MD5
 * request wrapped by CipherWrapper.encryptWrap, or a SHA-digest request wrapped by
 * CipherWrapper.bothEncryptWrap.
 */
package com.fenretix.falcon.sdk.customer.auth.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.ConfigurationUtils;
import com.fenretix.falcon.sdk.util.RSAUtils;
import com.fenretix.falcon.sdk.util.SignUtils;

import org.apache.commons.lang3.StringUtils;

public final class LivePhotoAuthQueryBuilder extends BuilderSupport {
  private String merchantId;
  private String requestId;

  public LivePhotoAuthQueryBuilder(String merchantId) {
    this.merchantId = merchantId;
  }

  public LivePhotoAuthQueryBuilder setRequestId(String requestId) {
    this.requestId = requestId;
    return this;
  }


  public JSONObject build() {
    JSONObject json = super.build(merchantId);
    json.put("requestId", requestId);

    json.put("hmac", generateHmac());
    return json;
  }

  /**
   * Signs merchantId followed by requestId, with nulls becoming empty, using the merchant's hmac
   * key; merchantId "m1" and requestId null give the source "m1".
   */
  private String generateHmac() {
    StringBuilder hmacSource = new StringBuilder();
    hmacSource.append(StringUtils.defaultString(merchantId))
        .append(StringUtils.defaultString(requestId, ""));
    return SignUtils.signMd5(hmacSource.toString(), ConfigurationUtils.getHmacKey(merchantId));
  }

  public JSONObject encryptBuild() {
    JSONObject json = super.assembleBuild();
    json.put("hmac", orderGenerateHmac());
    return CipherWrapper.encryptWrap(merchantId, json);
  }

  @Override
  protected String orderGenerateHmac() {
    // Keyed MD5 over the base class's ordered string, used by encryptBuild().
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
    // Hashes the base class's unsigned string through super, bypassing the keyed MD5 override.
    return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
  }
}
