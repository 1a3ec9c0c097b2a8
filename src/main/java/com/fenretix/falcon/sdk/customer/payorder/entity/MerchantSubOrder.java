/*
 * Plain mutable holder for one sub-order of a merchant order: payee name and account number,
 * title, sub-order number, remark and amount, each a String with a getter and setter and no
 * checks.
 */
package com.fenretix.falcon.sdk.customer.payorder.entity;

public class MerchantSubOrder {
    private String payeeName;
    private String remark;
    private String orderTitle;
    private String subOrderNo;
    private String payeeAccountNo;
    /**
     * The amount is kept as text, so nothing here parses, scales or rounds it; a getter returns
     * whatever string was set, and an unset field stays null.
     */
    private String orderAmount;

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSubOrderNo() {
        return subOrderNo;
    }

    public void setSubOrderNo(String subOrderNo) {
        this.subOrderNo = subOrderNo;
    }

    public String getPayeeAccountNo() {
        return payeeAccountNo;
    }

    public void setPayeeAccountNo(String payeeAccountNo) {
        this.payeeAccountNo = payeeAccountNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }
}
