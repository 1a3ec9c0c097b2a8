/*
 * Thrown by the executers when a reply has status ERROR or an unrecognised status. It keeps the
 * reply JSON, which toString() pretty-prints, and sets no message.
 */
package com.fenretix.falcon.sdk.exception;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class ResponseException extends RuntimeException {

    private JSONObject responseData;

    public ResponseException(JSONObject responseData) {
        this.responseData = responseData;
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(responseData, SerializerFeature.PrettyFormat);
    }

    public JSONObject getResponseData() {
        return responseData;
    }
}
