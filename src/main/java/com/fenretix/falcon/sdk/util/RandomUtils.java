package com.fenretix.falcon.sdk.util;

import java.security.SecureRandom;

public class RandomUtils {

    private static final String ALPHA_AND_DIGIT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * n random letters and digits, as used for the per-message AES key.
     */
    public static String generateAlphaAndDigit(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(ALPHA_AND_DIGIT.charAt(RANDOM.nextInt(ALPHA_AND_DIGIT.length())));
        }
        return sb.toString();
    }
}
