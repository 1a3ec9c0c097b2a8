/*
 * Keys an HMAC-MD5 with the key text's bytes under Constants.CHARSET and turns the 16-byte tag
 * into 32 hex characters. Every failure surfaces as UnknownException.
 */
package com.fenretix.falcon.sdk.util;

import com.fenretix.falcon.sdk.exception.UnknownException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

    private static final String HMAC_MD5 = "HmacMD5";

    /**
     * HMAC-MD5 of source under key, as lower-case hex.
     */
    public static String signMd5(String source, String key) {
        try {
            Mac mac = Mac.getInstance(HMAC_MD5);
            mac.init(new SecretKeySpec(key.getBytes(Constants.CHARSET), HMAC_MD5));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(source.getBytes(Constants.CHARSET))) {
                // Masking stops sign extension and %02x pads to two digits: byte -1 prints ff, and
                // byte 10 prints 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new UnknownException(e);
        }
    }
}
