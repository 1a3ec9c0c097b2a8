/*
 * Sends a sign-up order and routes the reply to a ResultListener. bothOrder builds the request
 * with bothEncryptBuild and posts it to the configured sign-up URL. It checks the outer status for
 * ERROR before decrypting with CipherWrapper and checking the hmac through the inherited
 * bothVerifyHmacOrder. A decrypted SUCCESS goes to success() and FAILED to failure(); any other
 * status, and any exception along the way, ends as an UnknownException.
 */
package com.fenretix.falcon.sdk.customer.signup.executer;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenretix.falcon.sdk.customer.signup.builder.SignUpBuilder;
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

public class SignUpExecuter extends Executer {

    static final Logger LOGGER = LoggerFactory.getLogger(SignUpExecuter.class);

    /**
     * 下单
     *
     * @param builder
     * @param resultListener
     */
    public void bothOrder(SignUpBuilder builder, ResultListener resultListener) {
        JSONObject requestData;
        try {
            requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getSignUpUrl(), requestData);
            LOGGER.info("responseStr :{}", responseStr);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            // This status is read before decryption, so an error reply is neither decrypted nor
            // hmac-checked.
            if (Constants.ERROR.equals(status)) {
                throw new ResponseException(responseData);
            } else {
                responseData = CipherWrapper.bothDecryptWrap(responseData);
                LOGGER.debug("responseStr:[" + responseData + "]");
                // Called before the status is read, so if it throws, neither listener method runs.
                this.bothVerifyHmacOrder(responseData);
                if (Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                    resultListener.success(responseData);
                } else if (Constants.FAILED.equals(responseData.getString(Constants.STATUS))) {
                    resultListener.failure(responseData);
                } else {
                    throw new ResponseException(responseData);
                }
            }
        } catch (Exception e) {
            // Also catches the ResponseException thrown above and anything the listener throws, so
            // callers only ever get UnknownException with the original as its cause.
            LOGGER.error("request order exception", e);
            throw new UnknownException(e);
        }

    }
}
