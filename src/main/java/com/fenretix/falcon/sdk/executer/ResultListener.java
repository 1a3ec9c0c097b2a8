package com.fenretix.falcon.sdk.executer;

import com.alibaba.fastjson.JSONObject;

/**
 * The caller's callback: each executer hands the decrypted, verified reply to the method that its
 * status maps to.
 */
public interface ResultListener {

    void success(JSONObject jsonObject);

    void failure(JSONObject jsonObject);

    void pending(JSONObject jsonObject);

    void processing(JSONObject jsonObject);
}
