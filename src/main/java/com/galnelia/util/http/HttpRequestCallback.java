package com.galnelia.util.http;

/*******************
 * HTTP请求完成回调接口, 结合HttpUtils.get(), HttpUtils.post()方法使用
 */
public interface HttpRequestCallback {

    /*****************
     * HTTP请求成功时会调用
     * @param result: HTTP应答结果
     */
    void onSuccess(HttpResponse result);

    /******************
     * HTTP请求失败时会调用
     * @param result: HTTP应答失败信息
     */
    void onFailed(HttpResponse result);

    /********************
     * HTTP请求完成后会调用(不论成功还是失败)
     */
    void onComplete();
}
