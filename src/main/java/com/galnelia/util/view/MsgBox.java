package com.galnelia.util.view;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;

/**
 * Static helpers for modal dialogs. The context should be an Activity, because an application
 * context has no window to attach the dialog to.
 */
public class MsgBox {
    private static final String OK_BUTTON_TEXT = "确定";

    private static final String CANCEL_BUTTON_TEXT = "取消";

    /**
     * 显示信息框，内容为message，单击“确定”按钮后框自动消失
     *
     * @param context 上下文对象
     * @param message 显示的消息内容
     */
    public static void info(Context context, String message) {
    	// A null listener means clicking the button only dismisses the dialog.
    	info(context, message, OK_BUTTON_TEXT, null);
    }

    /**
     * 显示信息框，内容为message，单击“确定”按钮后触发okButtonListener事件
     *
     * @param context 上下文对象
     * @param message 显示的消息内容
     * @param okButtonListener 单击确定按钮时触发的事件
     */
    public static void info(Context context, String message, OnClickListener okButtonListener) {
    	info(context, message, OK_BUTTON_TEXT, okButtonListener);
    }

    /**
     * 显示信息框，内容为message，自定义“确定”按钮上的文字
     *
     * @param context 上下文对象
     * @param message 显示的消息内容
     * @param okButtonText “确定”按钮上显示的文字
     * @param okButtonListener 单击确定按钮时触发的事件
     */
    public static void info(Context context, String message, String okButtonText, OnClickListener okButtonListener) {
        // Theme 0 uses the context's default alert dialog theme. Because the dialog is not
        // cancelable, back and outside taps do nothing, and only the button closes it.
        new AlertDialog.Builder(context, 0)
                .setMessage(message)
                .setPositiveButton(okButtonText, okButtonListener)
                .setCancelable(false)
                .show();
    }

    /**
     * 显示确认框，内容为message，单击“确定”按钮后触发okButtonListener
     *
     * @param context 上下文对象
     * @param message 显示的消息内容
     * @param okButtonListener 单击确定按钮时触发的事件
     */
    public static void confirm(Context context, String message, OnClickListener okButtonListener) {
        // The cancel listener is null, so "取消" just dismisses the dialog.
        confirm(context, message, OK_BUTTON_TEXT, okButtonListener, CANCEL_BUTTON_TEXT, null);
    }

    /**
     * 显示确认框，内容为message，并执行按钮事件监听器
     *
     * @param context 上下文对象
     * @param message 显示的消息内容
     * @param okButtonListener 单击确定按钮时触发的事件
     * @param cancelButtonListener 单击取消按钮时触发的事件
     */
    public static void confirm(Context context, String message, OnClickListener okButtonListener, OnClickListener cancelButtonListener) {
        confirm(context, message, OK_BUTTON_TEXT, okButtonListener, CANCEL_BUTTON_TEXT, cancelButtonListener);
    }

    /**
     * 显示确认框，内容为message，单击“确定”按钮后触发okButtonListener
     *
     * @param context 上下文对象
     * @param message 显示的消息内容
     * @param okButtonText “确定”按钮上的文字
     * @param okButtonListener 单击确定按钮时触发的事件
     * @param cancelButtonText “取消”按钮上的文字
     * @param cancelButtonListener 单击取消按钮时触发的事件
     */
    public static void confirm(Context context, String message, String okButtonText, OnClickListener okButtonListener,
            String cancelButtonText, OnClickListener cancelButtonListener) {
        // Not cancelable, so the user must choose one of the two buttons. A null listener on
        // either button still dismisses the dialog.
        new AlertDialog.Builder(context, 0)
                .setMessage(message)
                .setPositiveButton(okButtonText, okButtonListener)
                .setNegativeButton(cancelButtonText, cancelButtonListener)
                .setCancelable(false)
                .show();
    }
}
