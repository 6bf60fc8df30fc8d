/*
 * Runs the app under Robolectric the way a device would start it and prints what the screens show,
 * without asserting anything. It sets the device id from the imei system property. It can first
 * activate against the server property's address through the Settings screen. It then resolves the
 * launcher activity from the package manager's launch intent, starts it and lets network replies
 * arrive. Finally it dumps the visible texts of the screen and of any dialog still showing.
 */
package com.galnelia.streetpersoncheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the device does, with Robolectric as the host: the Application from the
 * manifest, an IMEI for the device, MainActivity through the launcher intent; then prints what the
 * main screen shows. Run it with: mvn -q test -Dtest=StartApp
 * With -Dserver=IP:PORT the user first enters that address in Settings and taps 激活.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String imei = System.getProperty("imei", "860000000000001");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);

        String server = System.getProperty("server");
        if (server != null) {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // The address is split at its last colon, so "host:9000" gives host and 9000. A value
            // with no colon makes lastIndexOf return -1, and substring then throws.
            AppHost.enter(settings, R.id.rlUploadIp, server.substring(0, server.lastIndexOf(':')));
            AppHost.enter(settings, R.id.rlUploadPort, server.substring(server.lastIndexOf(':') + 1));
            // This title-bar button is the one that sends the activation request.
            settings.findViewById(R.id.topRigthView).performClick();
            settle();
            System.out.println("== Settings, 激活: " + ShadowToast.getTextOfLatestToast());
            print(settings.getWindow().getDecorView());
            settings.finish();
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent, so the run follows whichever activity
        // the manifest marks as the entry point.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();

        System.out.println("== " + app.getClass().getSimpleName() + " started " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** Lets replies from the network reach the main thread. */
    private static void settle() throws InterruptedException {
        // Unlike AppHost.idleUntil, this waits a fixed two seconds, 100 rounds of 20 ms, because
        // there is no condition to stop on.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped with its whole subtree; only TextViews with non-empty
        // text are printed, in depth-first layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
