/*
 * Sends account, merchant-account, subrogate and recharge queries and hands verified results to a
 * listener. Each of the four methods follows one sequence. The builder produces an encrypted
 * request, which is posted to a URL from ConfigurationUtils. The reply is parsed, checked for an
 * ERROR status, decrypted and passed through the inherited bothVerifyHmacOrder, and it is accepted
 * only if its status equals SUCCESS. Any exception inside that sequence is logged and rethrown as
 * UnknownException, so callers see a ResponseException only as the cause.
 */
package com.fenretix.falcon.sdk.customer.account.executer;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenretix.falcon.sdk.customer.account.builder.AccountQueryBuilder;
import com.fenretix.falcon.sdk.customer.account.builder.RechargeQueryBuilder;
import com.fenretix.falcon.sdk.customer.account.builder.SubrogateQueryBuilder;
import com.fenretix.falcon.sdk.exception.ResponseException;
import com.fenretix.falcon.sdk.exception.UnknownException;
import com.fenretix.falcon.sdk.executer.Executer;
import com.fenretix.falcon.sdk.executer.ResultListener;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.ConfigurationUtils;
import com.fenretix.falcon.sdk.util.Constants;
import com.fenretix.falcon.sdk.util.HttpClientUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountExecuter extends Executer {

  final static Logger LOGGER = LoggerFactory.getLogger(AccountExecuter.class);

  /**
   * Queries the account at the account-query URL; on success the decrypted, verified response goes
   * to listener.success, and every failure inside the try surfaces as UnknownException.
   */
  public void bothAccountQuery(AccountQueryBuilder builder, ResultListener listener) {
    // The listener check sits outside the try block, so a null listener raises a bare
    // NullPointerException before any request is built, whereas a null builder fails inside and is
    // wrapped.
    if (listener == null) {
      throw new NullPointerException();
    }
    try {
      JSONObject requestData = builder.bothEncryptBuild();
      LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
      String responseStr = HttpClientUtils.post3(ConfigurationUtils.getAccountQueryUrl(), requestData);
      LOGGER.info("responseStr :{}", responseStr);
      // The reply is parsed with fastjson before decryption so its outer status field can be read.
      JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
      String status = responseData.getString(Constants.STATUS);
      // An ERROR status is caught on the reply as received, so decryption is never attempted for
      // it.
      if (Constants.ERROR.equals(status)) {
        throw new ResponseException(responseData);
      }
      responseData = CipherWrapper.bothDecryptWrap(responseData);
      LOGGER.debug("responseStr:[" + responseData + "]");
      // The reply is verified after decryption and before its status is trusted.
      bothVerifyHmacOrder(responseData);
      // The status is read again from the decrypted object; anything other than SUCCESS, including
      // a missing status, is rejected.
      if (!Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
        throw new ResponseException(responseData);
      }
      // listener.success runs inside the try, so an exception thrown by the listener is also
      // logged and wrapped as UnknownException.
      listener.success(responseData);
    } catch (Exception e) {
      LOGGER.error("request account query exception", e);
      throw new UnknownException(e);
    }
  }

  /**
   * Same sequence as bothAccountQuery with the same builder type, but posting to the
   * merchant-account-query URL.
   */
  public void bothMerchantAccountQuery(AccountQueryBuilder builder, ResultListener listener) {
    if (listener == null) {
      throw new NullPointerException();
    }
    try {
      JSONObject requestData = builder.bothEncryptBuild();
      LOGGER.info("requestData:[" + requestData.toJSONString() + "]");
      String responseStr = HttpClientUtils.post3(ConfigurationUtils.getMerchantAccountQueryUrl(), requestData);
      LOGGER.info("responseStr :{}", responseStr);
      JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
      String status = responseData.getString(Constants.STATUS);
      if (Constants.ERROR.equals(status)) {
        throw new ResponseException(responseData);
      }
      responseData = CipherWrapper.bothDecryptWrap(responseData);
      LOGGER.debug("responseStr:[" + responseData + "]");
      bothVerifyHmacOrder(responseData);
      if (!Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
        throw new ResponseException(responseData);
      }
      listener.success(responseData);
    } catch (Exception e) {
      LOGGER.error("request account query exception", e);
      throw new UnknownException(e);
    }
  }

  /**
   * Same sequence as bothAccountQuery with a SubrogateQueryBuilder, posting to the subrogate-query
   * URL.
   */
  public void bothSubrogateQuery(SubrogateQueryBuilder builder, ResultListener listener) {
    if (listener == null) {
      throw new NullPointerException();
    }
    try {
      JSONObject requestData = builder.bothEncryptBuild();
      LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
      String responseStr = HttpClientUtils.post3(ConfigurationUtils.getAccountSubrogateQueryUrl(), requestData);
      LOGGER.info("responseStr :{}", responseStr);
      JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
      String status = responseData.getString(Constants.STATUS);
      if (Constants.ERROR.equals(status)) {
        throw new ResponseException(responseData);
      }
      responseData = CipherWrapper.bothDecryptWrap(responseData);
      LOGGER.debug("responseStr:[" + responseData + "]");
      bothVerifyHmacOrder(responseData);
      if (!Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
        throw new ResponseException(responseData);
      }
      listener.success(responseData);
    } catch (Exception e) {
      LOGGER.error("request subrogate query exception", e);
      throw new UnknownException(e);
    }
  }

  /**
   * Same sequence with a RechargeQueryBuilder and the recharge-query URL; this method has no debug
   * log of the decrypted reply.
   */
  public void bothRechargeQuery(RechargeQueryBuilder builder, ResultListener listener) {
    if (listener == null) {
      throw new NullPointerException();
    }
    try {
      JSONObject requestData = builder.bothEncryptBuild();
      LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
      String responseStr = HttpClientUtils.post3(ConfigurationUtils.getRechargeQueryUrl(), requestData);
      LOGGER.info("responseStr :{}", responseStr);
      JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
      String status = responseData.getString(Constants.STATUS);
      if (Constants.ERROR.equals(status)) {
        throw new ResponseException(responseData);
      }
      responseData = CipherWrapper.bothDecryptWrap(responseData);
      bothVerifyHmacOrder(responseData);
      if (!Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
        throw new ResponseException(responseData);
      }
      listener.success(responseData);
    } catch (Exception e) {
      LOGGER.error("request subrogate query exception", e);
      throw new UnknownException(e);
    }
  }

}
