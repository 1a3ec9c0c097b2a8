package com.fenretix.falcon.sdk.builder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fenretix.falcon.sdk.util.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of every builder. The concrete builders keep their request fields private and set them only
 * through setters, so they are read here by reflection.
 */
public abstract class BuilderSupport {

    private static final String HMAC = "hmac";

    protected JSONObject build(String merchantId) {
        JSONObject json = new JSONObject();
        json.put(Constants.MERCHANT_ID, merchantId);
        return json;
    }

    /**
     * Each non-null field that the concrete builder declares, under the field's name.
     */
    protected JSONObject assembleBuild() {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(this);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    protected String orderGenerateHmac() {
        return orderHmacSource(assembleBuild());
    }

    /**
     * The values in ascending key order, joined with no separator; nulls and "hmac" are left out
     * and non-string values count as their JSON text with map keys sorted, so a request and the
     * same JSON parsed at the other end give the same text.
     */
    public static String orderHmacSource(JSONObject json) {
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(json).entrySet()) {
            Object value = entry.getValue();
            if (value == null || HMAC.equals(entry.getKey())) {
                continue;
            }
            source.append(value instanceof String ? value : JSON.toJSONString(value, SerializerFeature.MapSortField));
        }
        return source.toString();
    }
}
