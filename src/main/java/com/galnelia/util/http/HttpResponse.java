/*
 * Mutable result handed to HttpRequestCallback: HttpUtils sets code and message from the reply, or
 * 500 with the error text on failure; data starts empty and receives the body text.
 */
package com.galnelia.util.http;

/*******************
 * HTTP请求结果类
 */
public class HttpResponse {

    public int code;       //HTTP请求结果码
    public String message; //HTTP请求结果信息
    public String data;   //HTTP应答的数据

    public HttpResponse(){
        this.code = 0;
        this.message = "";
        this.data = "";
    }

    public HttpResponse(int code, String message){
        this.code = code;
        this.message = message;
        this.data = "";
    }

    public HttpResponse(int code, String message, String data){
        this.code = code;
        this.message = message;
        this.data = data;
    }

}
