/*
 * Application entry point that sets up logging, the LitePal database, shared utilities and the
 * app's storage directory, then fills in default upload server settings. It also replaces the
 * process-wide uncaught-exception handler: the crash is logged and reported, and a dialog offers
 * to restart or exit, with both paths handing the crash to the handler that was installed before.
 * Static accessors expose the single instance once onCreate has run.
 */
package com.galnelia.streetpersoncheck.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.galnelia.streetpersoncheck.activity.MainActivity;
import com.galnelia.streetpersoncheck.util.DialogFactory;
import com.galnelia.streetpersoncheck.util.MyConstant;
import com.galnelia.util.AppUtils;
import com.galnelia.util.FileException;
import com.galnelia.util.FileUtils;
import com.galnelia.util.PrefUtils;
import com.galnelia.util.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

import timber.log.Timber;

public class MyApp extends LitePalApplication {

    private static final boolean DEBUG = true;
    /**
     * Set in onCreate. getInstance returns null before that, and getAppContext would throw.
     */
    private static MyApp instance = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new Timber.DebugTree());

        // 异常处理
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is saved in defaultUEH on the line before, because every path of
        // the custom handler ends by passing the crash to it.
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

        instance = this;
        LitePal.initialize(this);

        AppUtils.initialize(instance);


        //初始化文件目录
        if (!FileUtils.isExistPath(MyConstant.APP_PATH)) {
            // The directory is created only when missing, and a failure is only printed, so
            // startup continues without it.
            try {
                FileUtils.createDir(MyConstant.APP_PATH);
            } catch (FileException e) {
                e.printStackTrace();
            }
        }

        initPref();
    }

    private void initPref() {

        // If either the address or the port is empty, both are overwritten with defaults, so a
        // stored address with no port is replaced too.
        String upload_ip = PrefUtils.getString(MyConstant.PREFNAME, "upload_ip");
        String upload_port = PrefUtils.getString(MyConstant.PREFNAME, "upload_port");

        if (StrUtils.isEmpty(upload_ip) || StrUtils.isEmpty(upload_port)) {
            PrefUtils.set(MyConstant.PREFNAME, "upload_ip", "upload.server.example");
            PrefUtils.set(MyConstant.PREFNAME, "upload_port", "9000");
        }
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Logs the message and stack trace, reports the message to the analytics service, then shows
     * the dialog on a new thread because the crashing thread cannot be relied on to run UI work.
     */
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(final Thread thread, final Throwable ex) {
            Timber.e("异常报告原因:" + ex.getMessage());
            Timber.e("异常报告堆栈:" + getStackTrace(ex));
            MobclickAgent.reportError(instance, ex.getMessage());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this new thread its own message queue so the dialog can be created and
                    // driven here; Looper.loop below then processes its events.
                    Looper.prepare();
                    try {
                        DialogFactory.createGenericDialog(AppActivityManager.getAppActivityManager().currentActivity(), "异常报告", "抱歉,应用发生未知异常", "重启应用", "退出程序", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MyApp.getInstance(), MainActivity.class);
                                // FLAG_ONE_SHOT makes the pending intent usable only once; it
                                // starts MainActivity when the alarm fires.
                                PendingIntent restartIntent = PendingIntent.getActivity(MyApp.getInstance(), 192837, intent, PendingIntent.FLAG_ONE_SHOT);
                                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                // The trigger time is read on the since-boot clock in
                                // milliseconds.
                                mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 15000, restartIntent);
                                AppActivityManager.getAppActivityManager().AppExit();
                                // After the activities are closed, the saved default handler
                                // receives the original thread and exception and finishes the
                                // crash.
                                defaultUEH.uncaughtException(thread, ex);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                                AppActivityManager.getAppActivityManager().AppExit();
                                defaultUEH.uncaughtException(thread, ex);
                            }

                        }).show();

                    } catch (Exception e) {
                        // If the dialog cannot be built, for example because no activity is
                        // current, the crash goes straight to the default handler.
                        defaultUEH.uncaughtException(thread, ex);
                    }
                    Looper.loop();
                }
            }).start();
        }
    };

    /**
     * Looks up the version name of the package named in MyConstant; returns null if that package
     * is not found.
     */
    public static String getVersion() {
        String version = null;
        try {
            version = instance.getPackageManager().getPackageInfo(MyConstant.App_PackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 获取程序崩溃的栈信息
     */
    public static String getStackTrace(Throwable e) {
        // Prints the throwable into a StringWriter. Closing a StringWriter has no effect, so
        // toString still returns the full trace after the finally block.
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (pw != null) {
                pw.close();
            }
        }
        return sw.toString();
    }

    /**
     * Timber tree that drops VERBOSE and DEBUG logs and forwards everything else. It also passes
     * the throwable for ERROR and WARN entries.
     */
    private static class CrashReportingTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }
            FakeCrashLibrary.log(priority, tag, message);

            if (t != null) {
                if (priority == Log.ERROR) {
                    FakeCrashLibrary.logError(t);
                } else if (priority == Log.WARN) {
                    FakeCrashLibrary.logWarning(t);
                }
            }
        }
    }

}
