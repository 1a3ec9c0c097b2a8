/*
 * Sends a voucher order request and reports its outcome through a ResultListener. The request is
 * built with bothEncryptBuild, posted with HttpClientUtils.post3 to the voucher URL and checked
 * for a raw ERROR status. It is then decrypted with CipherWrapper.bothDecryptWrap and passed
 * through bothVerifyHmacOrder before any callback.
 */
package com.fenretix.falcon.sdk.customer.payorder.executer;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderVoucherBuilder;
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

public class OrderVoucherExecuter extends Executer {
    final static Logger LOGGER = LoggerFactory.getLogger(OrderVoucherExecuter.class);
    public OrderVoucherExecuter() {
    }

    /**
     * 下单
     * @param builder
     * @param resultListener
     */
    public void bothOrder(OrderVoucherBuilder builder, final ResultListener resultListener) {
        // Any exception here is logged and rethrown as UnknownException, including the
        // ResponseException this method throws and a NullPointerException from a null
        // resultListener reaching a callback.
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getOrderVoucherUrl(), requestData);
            LOGGER.info("responseStr :{}", responseStr);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            if (Constants.ERROR.equals(status)) {
                throw new ResponseException(responseData);
            }
            responseData = CipherWrapper.bothDecryptWrap(responseData);
            LOGGER.debug("responseStr:[" + responseData + "]");
            //执行验签
            bothVerifyHmacOrder(responseData);

            // Only SUCCESS and FAILED are mapped, to success and failure. ACCEPT, INIT or any
            // other decrypted status throws, so processing and pending are never called from here.
            if(Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                resultListener.success(responseData);
            } else if(Constants.FAILED.equals(responseData.getString(Constants.STATUS))) {
                resultListener.failure(responseData);
            } else {
                throw new ResponseException(responseData);
            }
        } catch (Exception e) {
            LOGGER.error("request order exception", e);
            throw new UnknownException(e);
        }
    }
}
