/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. Text is turned into bytes
 * with Constants.CHARSET, and any failure comes back as UnknownException.
 */
package com.fenretix.falcon.sdk.util;

import com.fenretix.falcon.sdk.exception.UnknownException;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES under a 16-character key, the text carried as Base64.
 */
public class AESUtils {

    private static final String AES = "AES";

    /**
     * Padding rounds each plaintext up to the next 16-byte block: 20 bytes encrypt to 32, which
     * encode as 44 Base64 characters.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encryptToBase64(String data, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(Constants.CHARSET)));
        } catch (Exception e) {
            throw new UnknownException(e);
        }
    }

    public static String decryptFromBase64(String data, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), Constants.CHARSET);
        } catch (Exception e) {
            throw new UnknownException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's byte length must be 16, 24 or 32, or init throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes(Constants.CHARSET), AES));
        return cipher;
    }
}
