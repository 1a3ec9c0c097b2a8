/*
 * Sends a sign-up query and hands the reply to a ResultListener. The request comes from
 * SignUpQueryBuilder.bothEncryptBuild and is posted to the configured query URL. An ERROR in the
 * undecrypted reply is raised at once. Otherwise the reply is decrypted, passed through
 * bothVerifyHmacOrder, and its inner status picks success(), failure() or a ResponseException.
 * Every exception inside bothOrder leaves as an UnknownException.
 */
package com.fenretix.falcon.sdk.customer.signup.executer;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenretix.falcon.sdk.customer.signup.builder.SignUpQueryBuilder;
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

public class SignUpQueryExecuter extends Executer {

    static final Logger LOGGER = LoggerFactory.getLogger(SignUpQueryExecuter.class);

    /**
     * 查询
     *
     * @param builder
     * @param resultListener
     */
    public void bothOrder(SignUpQueryBuilder builder, ResultListener resultListener) {
        JSONObject requestData;
        try {
            requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getSignUpQueryUrl(), requestData);
            LOGGER.info("responseStr :{}", responseStr);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            // Checked on the raw reply, so error replies skip decryption and the hmac check.
            if (Constants.ERROR.equals(status)) {
                throw new ResponseException(responseData);
            } else {
                responseData = CipherWrapper.bothDecryptWrap(responseData);
                LOGGER.debug("responseStr:[" + responseData + "]");
                // Runs before the listener is chosen; if it throws, no listener method is called.
                this.bothVerifyHmacOrder(responseData);
                if (Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                    // SUCCESS and FAILED are the only statuses handed to the listener; any other
                    // value throws.
                    resultListener.success(responseData);
                } else if (Constants.FAILED.equals(responseData.getString(Constants.STATUS))) {
                    resultListener.failure(responseData);
                } else {
                    throw new ResponseException(responseData);
                }
            }
        } catch (Exception e) {
            // The ResponseExceptions above and any listener exception land here too and are
            // rethrown wrapped in UnknownException.
            LOGGER.error("request order exception", e);
            throw new UnknownException(e);
        }

    }
}
