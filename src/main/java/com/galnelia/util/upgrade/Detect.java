/*
 * Runs a version check on its own thread: it fetches version JSON from a URL, compares it with the
 * caller's current version and reports back through a DetectHandler bound to the main looper.
 * start creates the instance, attaches the handler and then starts the thread, whose run calls
 * getLastVersion. getLastVersion splits the URL into a base and a relative path for Retrofit, runs
 * the GET synchronously and posts success or failure messages plus a completion message. The three
 * RET_DETECT_* codes are what DetectHandler switches on to pick the listener callback.
 */
package com.galnelia.util.upgrade;

import android.content.Context;

import com.galnelia.util.AppUtils;
import com.galnelia.util.JsonUtils;
import com.galnelia.util.StrUtils;
import com.galnelia.util.http.HttpRequestException;
import com.galnelia.util.http.RetrofitHttpService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 新版本检测任务类。可以直接通过start方法调用，在后台开启一个线程检测新版本。
 * <p>异步获取到指定地址的最新版本信息，并通过Handler进行结果处理。</p>
 */
public class Detect extends Thread {

    // ==================================================
    //                                          Constant
    // --------------------------------------------------

    /** 成功标志 */
    public static final int RET_DETECT_SUCCESS = 0;

    /** 失败标志 */
    public static final int RET_DETECT_FAILED = 1;

    /** 执行完成标识 */
    public static final int RET_DETECT_COMPLETE = 2;

    // ==================================================
    //                                             Field
    // --------------------------------------------------

    /** 应用上下文对象 */
    private Context mContext;

    /** 链接地址 */
    private String mUrl;

    /** 当前应用版本 */
    private String mCurVersion;

    /** Handler对象 */
    private DetectHandler mHandler;


    /**
     * The handler is attached before start() so that every message posted from the thread has a
     * target; a null listener still gets a handler, which then drops the messages.
     */
    public static void start(String url, String curVersion, OnDetectListener listener) {
        new Detect(url, curVersion).setOnDetectListener(listener).start();
    }
    // ==================================================
    //                                            Thread
    // --------------------------------------------------

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the superclass.
        super.run();
        getLastVersion(mUrl);
    }

    // ==================================================
    //                                         Construct
    // --------------------------------------------------

    private Detect(String url, String curVersion) {
        // 获取上下文对象
        mContext = AppUtils.getAppContext();

        // 链接地址
        mUrl = url;

        // 当前版本
        mCurVersion = curVersion;
    }

    /**
     * 设置回调监听器
     *
     * @param listener 监听器实现
     * @return 当前对象
     */
    private Detect setOnDetectListener(OnDetectListener listener) {
        // The handler is created only once, so a second call would keep the first listener.
        if (mHandler == null) {
            mHandler = new DetectHandler(mContext, listener);
        }

        return this;
    }

    /**
     * 获取最新版本信息
     *
     * @param url 最新版本地址
     */
    private void getLastVersion(String url) {
        // An empty or non-http(s) URL fails without any network call, and in these two branches
        // the completion message is posted before the failure message.
        if (StrUtils.isEmpty(url)) {
            sendCompleteMsg();
            sendFailedMsg(new HttpRequestException("应用程序升级地址为空"));
        } else if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            sendCompleteMsg();
            sendFailedMsg(new HttpRequestException("应用程序升级地址无效"));
        } else {
            int pos = url.indexOf("://") + 3;
            // A URL with only scheme and host asks for the root path.
            if (url.indexOf('/', pos) < 0) {
                url += "/";
            }
            String baseUrl = url.substring(0, url.indexOf('/', pos));
            String relativeUrl = url.substring(url.indexOf('/', pos));

            Map<String, String> params = new HashMap<>(0);
            Map<String, String> headers = new HashMap<>(1);
            headers.put("Content-Type", "text/xml;charset=UTF-8");

            // A new Retrofit is built for each check with no converter, so the response stays a
            // raw ResponseBody that is parsed by hand below.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .build();
            RetrofitHttpService httpService = retrofit.create(RetrofitHttpService.class);

            try {
                Call<ResponseBody> call = httpService.get(relativeUrl, headers, params);
                // execute() blocks; this is why the request runs on this thread and not on the
                // caller's.
                Response<ResponseBody> response = call.execute();

                ResponseBody body = response.body();
                // Retrofit returns a null body for non-2xx responses, so HTTP errors end up in the
                // failure branch.
                if (body != null) {
                    // body.string() reads the whole response as text, and an IOException from this
                    // read is caught below like a network error.
                    LastVersionInfo lastVersionInfo = JsonUtils.parseObject(body.string(), LastVersionInfo.class);
                    sendSuccessMsg(lastVersionInfo);
                } else {
                    sendFailedMsg(new HttpRequestException("获取到的版本信息为空"));
                }
            } catch (IOException x) {
                // Only IOException is wrapped; a runtime exception still passes through finally
                // and ends the thread.
                sendFailedMsg(new HttpRequestException("检测新版本时发生错误", x));
            } finally {
                // On the network path the completion message always comes after the success or
                // failure message.
                sendCompleteMsg();
            }
        }
    }

    /**
     * 发送成功消息
     *
     * @param lastVersionInfo 成功返回结果数据
     */
    private void sendSuccessMsg(LastVersionInfo lastVersionInfo) {
        // needUpgrade is true only when cmpVersions(server version, current version) is positive,
        // and it is stored in the parsed object so that the listener reads it from the result.
        if (mHandler != null) {
            // 判断是否需要升级（本地版本低于服务器版本）
            boolean needUpgrade = StrUtils.cmpVersions(lastVersionInfo.version, mCurVersion) > 0;
            lastVersionInfo.needUpgrade = needUpgrade;

            // 发送消息
            mHandler.obtainMessage(RET_DETECT_SUCCESS, lastVersionInfo).sendToTarget();
        }
    }

    /**
     * 发送失败消息
     *
     * @param x 失败发生的异常
     */
    private void sendFailedMsg(HttpRequestException x) {
        // Without a handler the failure is silently dropped.
        if (mHandler != null) {
            mHandler.obtainMessage(RET_DETECT_FAILED, x).sendToTarget();
        }
    }

    /**
     * 发送完成消息（无论是否成功都需要执行此方法发送完成消息）
     */
    private void sendCompleteMsg() {
        // Completion carries no payload; obj is null.
        if (mHandler != null) {
            mHandler.obtainMessage(RET_DETECT_COMPLETE, null).sendToTarget();
        }
    }

}
