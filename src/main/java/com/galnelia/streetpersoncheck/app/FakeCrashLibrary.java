/*
 * Static sinks for release logging: messages go to the Android log, using the app's log tag when
 * none is given; warnings are logged with their stack trace; and errors are reported to
 * MobclickAgent with the application context.
 */
package com.galnelia.streetpersoncheck.app;

import android.util.Log;

import com.galnelia.streetpersoncheck.util.MyConstant;
import com.galnelia.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 发布版的日志去处：写入系统日志，错误经友盟上报
 */
public class FakeCrashLibrary {

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? MyConstant.LOG_TAG : tag, message);
    }

    public static void logError(Throwable t) {
        MobclickAgent.reportError(AppUtils.getAppContext(), t);
    }

    public static void logWarning(Throwable t) {
        Log.w(MyConstant.LOG_TAG, t);
    }
}
