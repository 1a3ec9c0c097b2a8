/*
 * Unchecked exception carrying a response JSON object. No message or cause is set, so toString()
 * pretty-prints that JSON in place of the class name and message.
 */
package com.fenretix.falcon.sdk.exception;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class RequestException extends RuntimeException {

    private JSONObject responseData;

    public RequestException(JSONObject responseData) {
        this.responseData = responseData;
    }

    public JSONObject getResponseData() {
        return responseData;
    }

    @Override
    public String toString() {

        return JSONObject.toJSONString(responseData, SerializerFeature.PrettyFormat);

    }
}
