/*
 * Unchecked wrapper that keeps the caught exception as its cause; both executers rethrow any
 * failure in bothOrder as this type.
 */
package com.fenretix.falcon.sdk.exception;

/**
 * 未知异常
 *
 */
public class UnknownException extends RuntimeException {

    public UnknownException(Throwable ex) {
        super(ex);
    }
}
