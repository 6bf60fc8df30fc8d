/*
 * Plain holder for a server reply, made of a code, a message and a data string.
 */
package com.galnelia.streetpersoncheck.models;

/**
 *
 * 类名称：HttpResult
 */
public class HttpResult {
    public String code;
    public String msg;
    public String data;

    public HttpResult() {

    }
}
