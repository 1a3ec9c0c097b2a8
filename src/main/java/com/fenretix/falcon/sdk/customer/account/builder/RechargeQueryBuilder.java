/*
 * Builds a recharge-query request. The declared fields are read by reflection, their ordered
 * source is hashed into "hmac", and CipherWrapper encrypts the result for the merchant.
 */
package com.fenretix.falcon.sdk.customer.account.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.RSAUtils;

public final class RechargeQueryBuilder extends BuilderSupport {
  private String requestId;
  /**
   * Because merchantId is a declared field, it also goes into the request body and the hmac
   * source.
   */
  private String merchantId;

  public RechargeQueryBuilder(String merchantId) {
    this.merchantId = merchantId;
  }

  public RechargeQueryBuilder setRequestId(String requestId) {
    this.requestId = requestId;
    return this;
  }

  public JSONObject bothEncryptBuild() {
    JSONObject json = super.assembleBuild();
    try {
      // If hashing throws, the exception is only printed and the request is wrapped without
      // "hmac".
      json.put("hmac", bothGenerateHmac());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return CipherWrapper.bothEncryptWrap(merchantId, json);
  }

  protected byte[] bothGenerateHmac() throws Exception {
    // With merchantId "M1" and requestId "R1", the source is "M1R1", since keys sort in ascending
    // order.
    return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
  }
}
