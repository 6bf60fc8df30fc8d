/*
 * Builds, but does not show, a platform AlertDialog with a title, a message and two buttons.
 * setCancelable(false) stops back presses and outside touches from dismissing it, so the user must
 * press one of the buttons. A button given a null listener still closes the dialog.
 */
package com.galnelia.streetpersoncheck.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工厂
 */
public class DialogFactory {

    /**
     * 带标题、内容和确定/取消两个按钮的对话框，不可取消
     */
    public static Dialog createGenericDialog(Context context, String title, String message,
                                             String positiveText, String negativeText,
                                             DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .create();
    }
}
