/*
 * Static helpers for showing short toasts. The info, success, warn and error helpers use the
 * Toasty library's styled toasts with their icon shown, normal shows a plain platform Toast and
 * center shows a plain Toast in the middle of the screen. Each helper with the L suffix is the
 * same as its pair but uses Toast.LENGTH_LONG instead of LENGTH_SHORT.
 */
package com.galnelia.util.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class Toaster {

	public static void info(Context context, String message) {
        // The final true argument tells Toasty to show its icon beside the message.
        Toasty.info(context, message, Toast.LENGTH_SHORT, true).show();
    }

    public static void infoL(Context context, String message) {
        Toasty.info(context, message, Toast.LENGTH_LONG, true).show();
    }

    public static void success(Context context, String message) {
        Toasty.success(context, message, Toast.LENGTH_SHORT, true).show();
    }

    public static void successL(Context context, String message) {
        Toasty.success(context, message, Toast.LENGTH_LONG, true).show();
    }

    public static void warn(Context context, String message) {
        Toasty.warning(context, message, Toast.LENGTH_SHORT, true).show();
    }

    public static void warnL(Context context, String message) {
        Toasty.warning(context, message, Toast.LENGTH_LONG, true).show();
    }

    public static void error(Context context, String message) {
        Toasty.error(context, message, Toast.LENGTH_SHORT, true).show();
    }

    public static void errorL(Context context, String message) {
        Toasty.error(context, message, Toast.LENGTH_LONG, true).show();
    }

    public static void normal(Context context, String message) {
        // A plain platform toast, with no Toasty styling or icon.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void normalL(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void center(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // CENTER gravity with zero x and y offsets places the toast in the middle of the screen,
        // not at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void centerL(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
