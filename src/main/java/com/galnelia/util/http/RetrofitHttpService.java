package com.galnelia.util.http;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/*******************
 * retrofit 请求服务接口
 */
public interface RetrofitHttpService {

    /******************
     * get请求
     * @param url: 请求的网址
     * @param header: 请求的Header键值对
     * @param param: 请求参数键值对
     * @return: Call<ResponseBody>
     */
    @GET
    Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> header, @QueryMap Map<String, String> param);

    /************************
     * 表单post请求
     * @param url: 请求的网址
     * @param header: 请求的Header键值对
     * @param param: 请求参数键值对
     * @return: Call<ResponseBody>
     */
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=utf-8")
    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> param);

}
