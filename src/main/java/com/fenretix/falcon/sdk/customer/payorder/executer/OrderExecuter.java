/*
 * Sends pay-order, merchant-order, order query, detail query, transaction detail query and tax
 * query requests and reports each outcome through a ResultListener. Every public request method
 * follows the same path: the builder's bothEncryptBuild produces the request JSON,
 * HttpClientUtils.post3 posts it to a URL from ConfigurationUtils, and fastjson parses the reply.
 * A top-level ERROR status is rejected before decryption; otherwise CipherWrapper.bothDecryptWrap
 * decrypts the reply, and the inherited bothVerifyHmacOrder runs on the decrypted data before any
 * listener call. The two order methods accept only SUCCESS, while the query methods hand the reply
 * to bothCipherCallback, which maps each status to a listener method. Inside those request methods
 * any exception is logged and rethrown wrapped in UnknownException, including a ResponseException
 * thrown there and exceptions from listener callbacks.
 */
package com.fenretix.falcon.sdk.customer.payorder.executer;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenretix.falcon.sdk.customer.payorder.builder.MerchantOrderBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.MerchantOrderDetailQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderDetailQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.TaxQueryBuilder;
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

public class OrderExecuter extends Executer {
    final static Logger LOGGER = LoggerFactory.getLogger(OrderExecuter.class);


    /**
     * 下单
     * @param builder
     * @param resultListener
     */
    public void bothOrder(OrderBuilder builder, final ResultListener resultListener) {
        // The listener is not checked for null up front; a null one fails only on reaching
        // success, after the request has been sent, and then surfaces wrapped in UnknownException.
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getPayOrderUrl(), requestData);
            LOGGER.info("responseStr :{}", responseStr);
            // SortFeidFastMatch is fastjson's parse option for matching keys that arrive in sorted
            // order; a reply that does not parse into an object makes the lines below throw, and
            // the catch wraps that.
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            // ERROR is read from the raw reply, before decryption or verification; since this
            // throw is inside the try, the caller gets it wrapped in UnknownException, not as a
            // bare ResponseException.
            if (Constants.ERROR.equals(status)) {
                throw new ResponseException(responseData);
            }
            // From here on responseData is the decrypted object returned by the wrapper, so
            // verification and the status check below use that and not the raw reply.
            responseData = CipherWrapper.bothDecryptWrap(responseData);
            LOGGER.debug("responseStr:[" + responseData + "]");
            //执行验签
            bothVerifyHmacOrder(responseData);

            // Only SUCCESS reaches the listener; any other decrypted status, such as ACCEPT or
            // FAILED, is thrown as ResponseException and then wrapped, so this method never calls
            // failure, pending or processing.
            if(Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                resultListener.success(responseData);
            } else {
                throw new ResponseException(responseData);
            }
        } catch (Exception e) {
            LOGGER.error("request order exception", e);
            throw new UnknownException(e);
        }
    }

    /**
     * 下单结果查询
     * @param builder
     */
    public void bothOrderQuery(OrderQueryBuilder builder, ResultListener listener) {
        // A null listener is rejected before any request is built or sent, and because this is
        // outside the try it is not wrapped.
        if (listener == null) {
            throw new NullPointerException();
        }
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getPayOrderQueryUrl(), requestData);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            // A raw ERROR ends the call here; any other raw status goes on to decryption and the
            // mapping in bothCipherCallback.
            if (Constants.ERROR.equals(status)) {
                LOGGER.debug("decrypt responseData : {}", responseData);
                throw new ResponseException(responseData);
            }
            LOGGER.debug("responseStr:[" + responseStr + "]");
            bothCipherCallback(responseData, listener);
        } catch (Exception e) {
            LOGGER.error("request order query exception", e);
            throw new UnknownException(e);
        }
    }

    /**
     * 下单结果详情查询接口
     * @param builder
     */
    public void bothOrderDetailQuery(OrderDetailQueryBuilder builder, ResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.info("requestData:[" + requestData + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getPayOrderDetailQueryUrl(), requestData);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            if (Constants.ERROR.equals(status)) {
                LOGGER.debug("decrypt responseData : {}", responseData);
                throw new ResponseException(responseData);
            }
            LOGGER.debug("responseStr:[" + responseStr + "]");
            bothCipherCallback(responseData, listener);
        } catch (Exception e) {
            LOGGER.error("request order detail query exception", e);
            throw new UnknownException(e);
        }
    }

    /**
     * 商户订单详情查询接口
     * @param builder
     */
    public void bothMerchantOrderDetailQuery(MerchantOrderDetailQueryBuilder builder, ResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.info("requestData:[" + requestData + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getMerchantPayOrderDetailQueryUrl(), requestData);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            if (Constants.ERROR.equals(status)) {
                LOGGER.debug("decrypt responseData : {}", responseData);
                throw new ResponseException(responseData);
            }
            LOGGER.debug("responseStr:[" + responseStr + "]");
            bothCipherCallback(responseData, listener);
        } catch (Exception e) {
            LOGGER.error("request order detail query exception", e);
            throw new UnknownException(e);
        }
    }

    /**
     * 商户交易明细查询接口
     * @param builder
     */
    public void bothMerchantTransDetailQuery(MerchantOrderDetailQueryBuilder builder, ResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.info("requestData:[" + requestData + "]");
            // Takes the same builder type as the merchant order detail query; the two differ here
            // only in the URL they post to.
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getMerchantTransDetailQueryUrl(), requestData);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            if (Constants.ERROR.equals(status)) {
                LOGGER.debug("decrypt responseData : {}", responseData);
                throw new ResponseException(responseData);
            }
            LOGGER.debug("responseStr:[" + responseStr + "]");
            bothCipherCallback(responseData, listener);
        } catch (Exception e) {
            LOGGER.error("request order detail query exception", e);
            throw new UnknownException(e);
        }
    }

    /**
     * Decrypts a reply, runs bothVerifyHmacOrder on it and routes its status to exactly one
     * listener method. It has no try of its own, so when called directly a ResponseException for
     * an unmapped status reaches the caller unwrapped, while from the query methods it arrives
     * wrapped in UnknownException.
     */
    public void bothCipherCallback(JSONObject responseData, ResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        // The raw responseData is not used after this; both verification and the status come from
        // the decrypted object.
        JSONObject data = CipherWrapper.bothDecryptWrap(responseData);
        bothVerifyHmacOrder(data);
        String status = data.getString(Constants.STATUS);
        // Mapping: SUCCESS to success; FAILED, CANCEL or ERROR to failure; INIT or
        // WAIT_USER_CONFIRM to pending; ACCEPT to processing. For example, a decrypted
        // WAIT_USER_CONFIRM calls pending once and nothing else, and a decrypted ERROR goes to
        // failure instead of throwing like the raw ERROR check in the callers.
        if(Constants.SUCCESS.equals(status)) {
            listener.success(data);
        } else if(Constants.FAILED.equals(status) || Constants.CANCEL.equals(status) || Constants.ERROR.equals(status)) {
            listener.failure(data);
        } else if(Constants.INIT.equals(status) || Constants.WAIT_USER_CONFIRM.equals(status)) {
            listener.pending(data);
        } else if(Constants.ACCEPT.equals(status)) {
            listener.processing(data);
        } else {
            // A missing or unrecognised status, null included, falls through to here and is thrown
            // with the decrypted data attached.
            throw new ResponseException(data);
        }
    }


    /**
     * 商家下单
     * @param builder
     * @param resultListener
     */
    public void bothMerchantOrder(MerchantOrderBuilder builder, final ResultListener resultListener) {
        // Same flow as bothOrder but against the merchant order URL: the listener is not checked
        // up front, and SUCCESS is the only accepted outcome.
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("bothMerchantOrder requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getMerchantPayOrderUrl(), requestData);
            LOGGER.info("bothMerchantOrder responseStr :{}", responseStr);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            if (Constants.ERROR.equals(status)) {
                throw new ResponseException(responseData);
            }
            responseData = CipherWrapper.bothDecryptWrap(responseData);
            LOGGER.debug("bothMerchantOrder responseStr:[" + responseData + "]");
            //执行验签
            bothVerifyHmacOrder(responseData);

            if(Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                resultListener.success(responseData);
            } else {
                throw new ResponseException(responseData);
            }
        } catch (Exception e) {
            LOGGER.error("bothMerchantOrder request order exception", e);
            throw new UnknownException(e);
        }
    }

    /**
     * 税金查询
     * @param builder
     */
    public void taxQuery(TaxQueryBuilder builder, ResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData + "]");
            // Tax queries post to their own URL but share the raw ERROR check and the
            // bothCipherCallback status mapping with the other queries.
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getTaxQueryUrl(), requestData);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
            if (Constants.ERROR.equals(status)) {
                LOGGER.debug("decrypt responseData : {}", responseData);
                throw new ResponseException(responseData);
            }
            LOGGER.debug("responseStr:[" + responseStr + "]");
            bothCipherCallback(responseData, listener);
        } catch (Exception e) {
            LOGGER.error("taxQuery exception", e);
            throw new UnknownException(e);
        }
    }
}
