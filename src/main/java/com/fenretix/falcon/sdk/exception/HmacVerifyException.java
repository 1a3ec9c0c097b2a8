/*
 * Unchecked exception that stores a source string and two hmac strings given by the thrower. No
 * message reaches RuntimeException, so getMessage() returns null, and toString() prints all three
 * values in brackets instead.
 */
package com.fenretix.falcon.sdk.exception;

public class HmacVerifyException extends RuntimeException {

    private String source;

    private String sourceHmac;

    private String desHmac;

    public HmacVerifyException(String source, String sourceHmac, String desHmac) {
        this.source = source;
        this.sourceHmac = sourceHmac;
        this.desHmac = desHmac;
    }

    public String getSource() {
        return source;
    }

    public String getSourceHmac() {
        return sourceHmac;
    }

    public String getDesHmac() {
        return desHmac;
    }

    @Override
    public String toString() {

        return "source:[" + source + "],sourceHmac:[" + sourceHmac + "],desHmac:[" + desHmac + "]";
    }
}
