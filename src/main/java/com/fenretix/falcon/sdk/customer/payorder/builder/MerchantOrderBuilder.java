/*
 * Builds a merchant payment order request. Scalar fields are set with chained setters, and
 * sub-orders and transfer-scene reports are added one at a time. bothEncryptBuild starts from the
 * inherited assembleBuild object and adds an hmac entry hashed by bothOrderGenerateHmac. It then
 * wraps the object under merchantId with CipherWrapper.bothEncryptWrap.
 */
package com.fenretix.falcon.sdk.customer.payorder.builder;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.customer.payorder.entity.MerchantSubOrder;
import com.fenretix.falcon.sdk.customer.payorder.entity.TransferSceneReportInfo;
import com.fenretix.falcon.sdk.util.CipherWrapper;
import com.fenretix.falcon.sdk.util.RSAUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 创建商家订单
 */
public final class MerchantOrderBuilder extends BuilderSupport {

    /**
     * 商家ID
     */
    private String merchantId;
    /**
     * 请求单号
     */
    private String requestId;
    /**
     * 收款人用户类型
     */
    private String payeeType;
    /**
     * 应用ID
     */
    private String appId;
    /**
     * 收款人用户ID
     */
    private String subrogateId;
    /**
     * 付款结果通知地址
     */
    private String notifyUrl;
    /**
     * 子订单信息
     */
    private List<MerchantSubOrder> subOrders;
    /**
     * 收款场景上报集合
     */
    private List<TransferSceneReportInfo> transferSceneReportInfos;

    /**
     * Both lists are created here, before any add call can run, so addMerchantSubOrder and
     * addTransferSceneReportInfo never find a null list.
     */
    public MerchantOrderBuilder(final String merchantId) {
        this.subOrders = new LinkedList<MerchantSubOrder>();
        this.transferSceneReportInfos = new LinkedList<TransferSceneReportInfo>();
        this.merchantId = merchantId;
    }

    public MerchantOrderBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public MerchantOrderBuilder setPayeeType(String payeeType) {
        this.payeeType = payeeType;
        return this;
    }

    public MerchantOrderBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public MerchantOrderBuilder setSubrogateId(String subrogateId) {
        this.subrogateId = subrogateId;
        return this;
    }

    /**
     * Appends in call order without checking for duplicates or null. A LinkedList accepts both, so
     * adding the same sub-order twice leaves two entries.
     */
    public MerchantOrderBuilder addMerchantSubOrder(MerchantSubOrder subOrder) {
        this.subOrders.add(subOrder);
        return this;
    }

    public MerchantOrderBuilder setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    /**
     * Follows the same rule as addMerchantSubOrder: entries keep their call order and duplicates
     * stay.
     */
    public MerchantOrderBuilder addTransferSceneReportInfo(TransferSceneReportInfo transferSceneReportInfo) {
        this.transferSceneReportInfos.add(transferSceneReportInfo);
        return this;
    }

    /**
     * 双向加密构建请求对象
     *
     * @return 请求对象
     */
    public JSONObject bothEncryptBuild() {
        JSONObject json = super.assembleBuild();
        try {
            // A hashing failure is only printed. The request is still wrapped and returned, but
            // without the hmac entry this line would have added.
            json.put("hmac", bothOrderGenerateHmac());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CipherWrapper.bothEncryptWrap(merchantId, json);
    }

    /**
     * The inherited hmac source string is converted to UTF-8 bytes and hashed with
     * RSAUtils.encryptSHA, so the hmac value is a byte array, not a string.
     */
    protected byte[] bothOrderGenerateHmac() throws Exception {
        return RSAUtils.encryptSHA(super.orderGenerateHmac().getBytes("UTF-8"));
    }
}
