/*
 * Sends insurance create and insurance query calls. Each public method posts its builder's
 * encrypted request to its own URL from ConfigurationUtils and rejects an outer ERROR status. It
 * then decrypts the reply, runs bothVerifyHmacOrder, and passes a SUCCESS reply to the listener.
 * There is no failure callback: every other status, FAILED included, ends in an exception. Every
 * exception inside either try block is rethrown as UnknownException.
 */
package com.fenretix.falcon.sdk.customer.insurence.executer;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenretix.falcon.sdk.customer.insurence.builder.CreateInsurenceBuilder;
import com.fenretix.falcon.sdk.customer.insurence.builder.QueryInsurenceBuilder;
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

public class InsurenceExecuter extends Executer {

    static final Logger LOGGER = LoggerFactory.getLogger(InsurenceExecuter.class);

    public void bothCreateInsurance(CreateInsurenceBuilder builder, ResultListener resultListener) {
        // The listener is checked before any request is built, so a null listener throws a plain
        // NullPointerException, with no network call and no UnknownException wrapping.
        if (resultListener == null) {
            throw new NullPointerException();
        }
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getCreateInsuranceUrl(), requestData);
            LOGGER.info("responseStr :{}", responseStr);
            // The raw reply is parsed first so that its outer status can be checked before
            // decryption.
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            if (Constants.ERROR.equals(status)) {
                throw new ResponseException(responseData);
            }
            // From here on, responseData is the decrypted object, and the SUCCESS check below
            // reads its status.
            responseData = CipherWrapper.bothDecryptWrap(responseData);
            LOGGER.debug("responseStr:[" + responseData + "]");
            bothVerifyHmacOrder(responseData);
            // Only SUCCESS reaches the listener; resultListener.failure is never called in this
            // class.
            if (Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                resultListener.success(responseData);
            } else {
                throw new ResponseException(responseData);
            }
        } catch (Exception e) {
            // This also catches the ResponseException thrown for ERROR or non-SUCCESS replies, so
            // the caller sees it only as the cause of an UnknownException.
            LOGGER.error("request account query exception", e);
            throw new UnknownException(e);
        }
    }

    /**
     * Same steps as bothCreateInsurance, but the request goes to the query URL and a different
     * message is logged when it fails.
     */
    public void bothQueryInsurance(QueryInsurenceBuilder builder, ResultListener resultListener) {
        if (resultListener == null) {
            throw new NullPointerException();
        }
        try {
        	JSONObject requestData = builder.bothEncryptBuild();
        	   LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getQueryInsuranceUrl(), requestData);
            LOGGER.info("responseStr :{}", responseStr);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            if (Constants.ERROR.equals(status)) {
                throw new ResponseException(responseData);
            }
            responseData = CipherWrapper.bothDecryptWrap(responseData);
            LOGGER.debug("responseStr:[" + responseData + "]");
            bothVerifyHmacOrder(responseData);
            if (Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                resultListener.success(responseData);
            } else {
                throw new ResponseException(responseData);
            }
        } catch (Exception e) {
            LOGGER.error("request insurence query exception", e);
            throw new UnknownException(e);
        }
    }
}
