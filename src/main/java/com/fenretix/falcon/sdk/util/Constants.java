/*
 * Shared string constants: the charset name, response field names, status values and common
 * request field names.
 */
package com.fenretix.falcon.sdk.util;

public class Constants {

    public static final String CHARSET = "UTF-8";

    /* 请求返回码 */
    public static String STATUS = "status"; // 状态
    public static String ERROR_MSG = "errorMsg"; // 错误信息

    /* status返回码 */
    public static String SUCCESS = "SUCCESS"; // 成功
    public static String FAILED = "FAILED"; // 失败
    public static String CANCEL = "CANCEL"; // 取消(订单)
    public static String INIT = "INIT"; // 初始化
    public static String WAIT_USER_CONFIRM = "WAIT_USER_CONFIRM"; // 支付需要用户确认
    public static String PROCESSING = "PROCESSING"; // 处理中
    /**
     * CipherWrapper puts this value under STATUS, with a message under ERROR_MSG, when RSA
     * encryption fails in encryptWrap.
     */
    public static String ERROR = "ERROR"; // 加签、解签失败
    public static String REDIRECT = "REDIRECT"; // 跳转
    public static String ACCEPT = "ACCEPT";

    /**
     * These are the same keys CipherWrapper uses for the merchant and request ids in its
     * envelopes.
     */
    public static String MERCHANT_ID = "merchantId";
    public static String REQUEST_ID = "requestId";
    public static String PHOTO = "photo";
    public static String NOTIFY_URL = "notifyUrl";
    public static String REMARK = "remark";
    public static String SERIAL_NUMBER = "serialNumber";
    public static String PAY_SERIAL_NUMBER = "paySerialNumber";

}
