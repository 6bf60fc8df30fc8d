package com.galnelia.util.http;

import android.support.annotation.NonNull;

import com.galnelia.util.StrUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**********************
 * http工具类; 使用方法:
 *          HttpUtils.get(url, header, param, new HttpRequestCallback(){
 *              public void onSuccess(HttpResponse result){
 *              }
 *
 *              public void onFailed(HttpResponse result){
 *              }
 *
 *              public void onComplete(){
 *              }
 *          });
 *
 * post方法类似
 */
public class HttpUtils {

    /*****************
     * 无参数HTTP GET方法
     * @param url: 请求的网络地址
     * @param callback: 请求完成的回调
     */
    public static void get(String url, HttpRequestCallback callback){
        get(url, null, null, callback);
    }

    /*******************
     * 无参数HTTP GET方法
     * @param url: 请求的网络地址
     * @param header: 请求的Header键值对
     * @param callback: 请求完成的回调
     */
    public static void getNoParam(String url, Map<String, String> header, HttpRequestCallback callback){
        get(url, header, null, callback);
    }

    /*******************
     * 无Header HTTP GET方法
     * @param url: 请求的网络地址
     * @param param: 请求的参数键值对
     * @param callback: 请求完成时的回调
     */
    public static void getNoHeader(String url, Map<String, String> param, HttpRequestCallback callback){
        get(url, null, param, callback);
    }

    /*******************
     * 有参HTTP GET方法
     * @param url: 请求的网络地址
     * @param header: 请求的Header键值对
     * @param param: 请求的参数键值对
     * @param callback: 请求完成的回调
     */
    public static void get(String url, Map<String, String> header, Map<String, String> param, HttpRequestCallback callback){

        // Bad input is reported through the callback (onFailed, then onComplete) rather than
        // thrown, and no request is sent.
        if (StrUtils.isEmpty(url)){
            onFailed(new HttpRequestException("请求的URL地址为空"), callback);
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")){
            onFailed(new HttpRequestException("请求的URL地址无效"), callback);
            return;
        }

        // Retrofit rejects a null @HeaderMap or @QueryMap, so null is replaced with an empty map.
        if (header == null){
            header = new HashMap<>(0);
        }

        if (param == null){
            param = new HashMap<>(0);
        }

        int index = url.indexOf("://") + 3;
        // A URL with only scheme and host asks for the root path.
        if (url.indexOf('/', index) < 0){
            url += "/";
        }
        String baseUrl = url.substring(0, url.indexOf('/', index));
        String relativeUrl = url.substring(url.indexOf('/', index));

        // A new Retrofit instance and service are built for each request.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).build();
        RetrofitHttpService retrofitHttpService = retrofit.create(RetrofitHttpService.class);

        Call<ResponseBody> call = retrofitHttpService.get(relativeUrl, header, param);
        // enqueue returns at once; on Android, Retrofit delivers the results on the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Every HTTP response, including 4xx and 5xx, goes to onSuccess, and the status is
                // carried in result.code.
                onSuccess(response, callback);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Only transport-level failures reach this path.
                onFailed(t, callback);
            }
        });
    }

    /*****************
     * 无参数HTTP post方法
     * @param url: 请求的网络地址
     * @param callback: 请求的回调
     */
    public static void post(String url, HttpRequestCallback callback){
        post(url, null, null, callback);
    }

    /*******************
     * 无参数HTTP post方法
     * @param url: 请求的网络地址
     * @param header: 请求的Header键值对
     * @param callback: 请求完成的回调
     */
    public static void postNoParam(String url, Map<String, String> header, HttpRequestCallback callback){
        post(url, header, null, callback);
    }

    /*******************
     * 无Header HTTP post方法
     * @param url: 请求的网络地址
     * @param param: 请求的参数键值对
     * @param callback: 请求完成时的回调
     */
    public static void postNoHeader(String url, Map<String, String> param, HttpRequestCallback callback){
        post(url, null, param, callback);
    }

    /*******************
     * 有参HTTP post方法
     * @param url: 请求的网络地址
     * @param header: 请求的Header键值对
     * @param param: 请求参数键值对
     * @param callback: 请求完成的回调
     */
    public static void post(String url, Map<String, String> header, Map<String, String> param, HttpRequestCallback callback){

        if (StrUtils.isEmpty(url)){
            onFailed(new HttpRequestException("请求的URL地址为空"), callback);
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")){
            onFailed(new HttpRequestException("请求的URL地址无效"), callback);
            return;
        }

        if (header == null){
            header = new HashMap<>(0);
        }

        if (param == null){
            param = new HashMap<>(0);
        }

        int index = url.indexOf("://") + 3;
        // A URL with only scheme and host asks for the root path.
        if (url.indexOf('/', index) < 0){
            url += "/";
        }
        String baseUrl = url.substring(0, url.indexOf('/', index));

        // Exceptions thrown while building the request, such as an invalid base URL, are reported
        // through the callback instead of propagating.
        try {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).build();
            RetrofitHttpService retrofitHttpService = retrofit.create(RetrofitHttpService.class);

            // The full absolute URL is passed, and Retrofit uses an absolute @Url as is instead of
            // resolving it against the base.
            Call<ResponseBody> call = retrofitHttpService.post(url, header, param);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    onSuccess(response, callback);
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    onFailed(t, callback);
                }
            });
        }catch (Exception e){
            onFailed(e, callback);
        }
    }

    /***********************
     * HTTP请求成功后的具体处理
     * @param response: HTTP请求成功后的应答
     */
    private static void onSuccess(Response<ResponseBody> response, HttpRequestCallback callback){
        // With a null callback the response is simply dropped.
        if (callback != null){
            // Code and message are copied before the body is read, so they survive a failed read.
            HttpResponse result = new HttpResponse(response.code(), response.message());

            try{
                ResponseBody body = response.body();
                if (body != null){
                    // string() reads the whole body into memory and consumes it, so it can be read
                    // only once.
                    result.data = body.string();
                }
                callback.onSuccess(result);
            }catch (IOException x){
                // A failed body read is reported as 500 with a fixed message, not with the
                // server's status.
                callback.onFailed(new HttpResponse(500, "解析应答数据失败"));
            }finally {
                // onComplete runs after onSuccess or onFailed, even if onSuccess throws.
                callback.onComplete();
            }
        }
    }

    /*****************
     * HTTP请求失败的具体处理
     * @param t: 失败的异常信息
     */
    private static void onFailed(Throwable t, HttpRequestCallback callback){
        if (callback != null){
            // Failures always use code 500, and the message may be null if the throwable has none.
            callback.onFailed(new HttpResponse(500, t.getMessage()));
            callback.onComplete();
        }
    }
}
