/*
 * Sends a live-photo authentication query and reports its result. bothOrder builds the encrypted
 * request from a LivePhotoAuthQueryBuilder and posts it to the query URL from ConfigurationUtils.
 * It rejects an outer ERROR status, decrypts the reply and runs bothVerifyHmacOrder on it. It then
 * passes a SUCCESS or FAILED reply to the matching ResultListener callback.
 */
package com.fenretix.falcon.sdk.customer.auth.executer;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenretix.falcon.sdk.customer.auth.builder.LivePhotoAuthQueryBuilder;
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

public class LivePhotoAuthQueryExecuter extends Executer {

    static final Logger LOGGER = LoggerFactory.getLogger(LivePhotoAuthQueryExecuter.class);

    /**
     * The steps match the authentication executor; only the builder type and the target URL
     * differ. Every exception inside the try block, including ResponseException, is rethrown as
     * UnknownException.
     */
    public void bothOrder(LivePhotoAuthQueryBuilder builder, ResultListener resultListener) {
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getLivePhotoAuthQueryUrl(), requestData);
            LOGGER.info("responseStr :{}", responseStr);
            // Parsing happens on the raw reply so its status can be read before it is decrypted.
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            // An ERROR found in the outer reply ends the call here, before any decryption or HMAC
            // step.
            if (Constants.ERROR.equals(status)) {
                throw new ResponseException(responseData);
            }
            // The decrypted object replaces the raw one, so the SUCCESS and FAILED checks below
            // look at the inner status.
            responseData = CipherWrapper.bothDecryptWrap(responseData);
            LOGGER.debug("responseStr:[" + responseData + "]");
            bothVerifyHmacOrder(responseData);
            // SUCCESS calls success, FAILED calls failure, and anything else is thrown.
            if (Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                resultListener.success(responseData);
            } else if (Constants.FAILED.equals(responseData.getString(Constants.STATUS))) {
                resultListener.failure(responseData);
            } else {
                throw new ResponseException(responseData);
            }
        } catch (Exception e) {
            // A ResponseException for an ERROR or unknown status is caught here as well and
            // reaches the caller wrapped in UnknownException.
            LOGGER.error("request order exception", e);
            throw new UnknownException(e);
        }
    }
}
