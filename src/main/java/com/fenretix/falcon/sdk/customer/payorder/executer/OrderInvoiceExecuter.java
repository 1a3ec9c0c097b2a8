/*
 * Sends invoice requests, invoice order queries and invoice record queries, and reports each
 * result through a ResultListener. Each method builds the request with bothEncryptBuild and posts
 * it with HttpClientUtils.post3 to a ConfigurationUtils URL. It rejects a raw ERROR status, then
 * decrypts with CipherWrapper.bothDecryptWrap and runs bothVerifyHmacOrder before any listener
 * call. The two query methods share this class's own bothCipherCallback, whose mapping differs
 * from OrderExecuter's in that only INIT counts as pending. Any exception inside a request method
 * is logged and rethrown wrapped in UnknownException, including the ResponseException the method
 * throws itself.
 */
package com.fenretix.falcon.sdk.customer.payorder.executer;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenretix.falcon.sdk.customer.payorder.builder.InvoiceQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderInvoiceBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderInvoiceQueryBuilder;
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

public class OrderInvoiceExecuter extends Executer{
    final static Logger LOGGER = LoggerFactory.getLogger(OrderInvoiceExecuter.class);
    public OrderInvoiceExecuter() {
    }

    /**
     * 开发票
     * @param builder
     * @param resultListener
     */
    public void bothInvoiceOrder(OrderInvoiceBuilder builder, final ResultListener resultListener) {
        // resultListener is not null-checked here; a null one fails only when a callback is
        // reached, after the request has been sent, and is wrapped like other errors.
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData.toJSONString() + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getPayOrderInvoiceUrl(), requestData);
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

            // This call accepts three decrypted outcomes: SUCCESS goes to success, ACCEPT to
            // processing and FAILED to failure. CANCEL, INIT or any other status is thrown as
            // ResponseException and then wrapped in UnknownException.
            if(Constants.SUCCESS.equals(responseData.getString(Constants.STATUS))) {
                resultListener.success(responseData);
            } else if(Constants.ACCEPT.equals(responseData.getString(Constants.STATUS))) {
                resultListener.processing(responseData);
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

    /**
     * 开发票订单查询
     * @param builder
     */
    public void bothInvoiceOrderQuery(OrderInvoiceQueryBuilder builder, ResultListener listener) {
        // Rejected before any request is made and outside the try, so the caller gets a bare
        // NullPointerException.
        if (listener == null) {
            throw new NullPointerException();
        }
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData + "]");
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getPayOrderInvoiceQueryUrl(), requestData);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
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
     * Same mapping as OrderExecuter.bothCipherCallback, except that WAIT_USER_CONFIRM is not
     * recognised and falls through to the ResponseException at the end. For example, a decrypted
     * INIT calls pending, while WAIT_USER_CONFIRM throws.
     */
    public void bothCipherCallback(JSONObject responseData, ResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        JSONObject data = CipherWrapper.bothDecryptWrap(responseData);
        bothVerifyHmacOrder(data);
        String status = data.getString(Constants.STATUS);
        if(Constants.SUCCESS.equals(status)) {
            listener.success(data);
        } else if(Constants.FAILED.equals(status) || Constants.CANCEL.equals(status) || Constants.ERROR.equals(status)) {
            listener.failure(data);
        } else if(Constants.INIT.equals(status)) {
            listener.pending(data);
        } else if(Constants.ACCEPT.equals(status)) {
            listener.processing(data);
        } else {
            // Reached for an unmapped or null status; the exception is unwrapped when this method
            // is called directly.
            throw new ResponseException(data);
        }
    }

    /**
     * 发票记录查询接口
     * @param builder
     */
    public void bothInvoiceRecordQuery(InvoiceQueryBuilder builder, ResultListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        try {
            JSONObject requestData = builder.bothEncryptBuild();
            LOGGER.debug("requestData:[" + requestData + "]");
            // Record queries use their own URL but reuse the same raw ERROR check and status
            // mapping as invoice order queries.
            String responseStr = HttpClientUtils.post3(ConfigurationUtils.getInvoiceRecordQueryUrl(), requestData);
            JSONObject responseData = JSONObject.parseObject(responseStr, Feature.SortFeidFastMatch);
            String status = responseData.getString(Constants.STATUS);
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
}
