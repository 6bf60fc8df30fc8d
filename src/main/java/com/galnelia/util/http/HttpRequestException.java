/*
 * Checked exception for failed HTTP requests, carrying a message and optionally the cause.
 */
package com.galnelia.util.http;

/**
 * HTTP请求异常
 */
public class HttpRequestException extends Exception {

    public HttpRequestException(String message) {
        super(message);
    }

    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
