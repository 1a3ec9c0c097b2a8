package com.fenretix.falcon.sdk.customer.payorder.entity;

/**
 * Plain holder for one item of a merchant order's collection-scene report.
 */
public class TransferSceneReportInfo {
    private String infoType;
    private String infoContent;

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }
}
