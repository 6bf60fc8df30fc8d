/*
 * Keeps one process-wide stack of live activities, guarded by the instance lock. Screens push
 * themselves on creation and remove themselves on destruction, and the last one pushed counts as
 * current. AppExit finishes every registered screen, empties the stack and then kills the app's
 * own process.
 */
package com.galnelia.streetpersoncheck.app;

import android.app.Activity;
import android.os.Process;

import java.util.Stack;

/**
 * 界面栈管理：记录存活的界面，退出时全部关闭并结束进程
 */
public class AppActivityManager {
    private static final AppActivityManager instance = new AppActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppActivityManager getAppActivityManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 当前界面（最后登记的），没有时为null
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 关闭所有界面并结束进程
     */
    public void AppExit() {
        synchronized (this) {
            // Finishing and clearing happen under the same lock as add and remove, so the stack
            // cannot change mid-loop; a later onDestroy removal simply finds the activity already
            // gone.
            for (Activity activity : activityStack) {
                activity.finish();
            }
            activityStack.clear();
        }
        Process.killProcess(Process.myPid());
    }
}
