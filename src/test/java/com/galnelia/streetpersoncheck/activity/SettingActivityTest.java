/*
 * Covers SettingActivity: the displayed defaults, the edit dialogs and their range checks, device
 * activation against the mock server (including refusals, failures and leaving while requests are
 * pending), the upgrade check through to download and install, and the About screen. Activation is
 * triggered by the title bar's right button and reported only through toasts, which
 * activateExpecting waits for. The DeviceStorage shadow provides an app-specific external files
 * folder so that the download destination can be created.
 */
package com.galnelia.streetpersoncheck.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.AppHost;
import com.galnelia.streetpersoncheck.R;
import com.galnelia.util.DownloadService;
import com.galnelia.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppHost {
    private static final String ACTIVE = "/HdtyXlpcServer/THdInspectors/Active";

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private void activateExpecting(SettingActivity activity, String toast) throws Exception {
        // Resetting first means a matching toast from an earlier attempt cannot satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.topRigthView).performClick();
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsShowDefaultsAndDialogsChangeThem() {
        SettingActivity activity = open();

        assertEquals("设置", text(activity, R.id.topTitleView));
        assertEquals("设备未激活", text(activity, R.id.tvCompanyIdMed));
        assertEquals("设备未激活", text(activity, R.id.tvCompanyNameMed));
        assertEquals(IMEI, text(activity, R.id.tvDeviceIdMed));
        // The IP and port shown are the app's defaults before any edit.
        assertEquals("upload.server.example", text(activity, R.id.tvUploadIp));
        assertEquals("9000", text(activity, R.id.tvUploadPort));
        assertEquals("1分", text(activity, R.id.tvUploadInterval));
        assertEquals("7天", text(activity, R.id.tvClearDataTime));

        enter(activity, R.id.rlUploadIp, "127.0.0.1");
        enter(activity, R.id.rlUploadPort, "8080");
        // The interval is entered in minutes and stored in seconds, so 5 becomes 300; the default
        // of 1 minute is stored as 60.
        enter(activity, R.id.rlUploadInterval, "5");
        enter(activity, R.id.rlClearDataTime, "30");

        assertEquals("127.0.0.1", text(activity, R.id.tvUploadIp));
        assertEquals("8080", PrefUtils.getString(PREF, "upload_port"));
        assertEquals("5分", text(activity, R.id.tvUploadInterval));
        assertEquals(300, PrefUtils.getInt(PREF, "upload_interval"));
        assertEquals("30天", text(activity, R.id.tvClearDataTime));
        assertEquals(30, PrefUtils.getInt(PREF, "data_time"));
    }

    @Test
    public void dialogsRefuseEmptyAndOutOfRangeValues() {
        SettingActivity activity = open();

        // Each refused value shows its own toast and leaves the stored preference unchanged, as
        // the asserts at the end check.
        enter(activity, R.id.rlUploadIp, "");
        assertEquals("请输入自动上传IP地址", ShadowToast.getTextOfLatestToast());
        enter(activity, R.id.rlUploadPort, "");
        assertEquals("请输入自动上传端口号", ShadowToast.getTextOfLatestToast());
        // The interval must be at least 1 minute and retention must be 7 to 180 days, so 0, 6 and
        // 181 are the first values outside those ranges.
        enter(activity, R.id.rlUploadInterval, "0");
        assertEquals("自动上传时间间隔不得小于1分", ShadowToast.getTextOfLatestToast());
        enter(activity, R.id.rlClearDataTime, "");
        assertEquals("请输入数据保留本地时间", ShadowToast.getTextOfLatestToast());
        enter(activity, R.id.rlClearDataTime, "6");
        assertEquals("数据保留本地时间不得小于7天", ShadowToast.getTextOfLatestToast());
        enter(activity, R.id.rlClearDataTime, "181");
        assertEquals("数据保留本地时间不得大于180天", ShadowToast.getTextOfLatestToast());

        assertEquals("upload.server.example", PrefUtils.getString(PREF, "upload_ip"));
        assertEquals("9000", PrefUtils.getString(PREF, "upload_port"));
        assertEquals(60, PrefUtils.getInt(PREF, "upload_interval"));
        assertEquals(7, PrefUtils.getInt(PREF, "data_time"));
    }

    @Test
    public void activationSavesAndShowsCompanyAndEnablesDevice() throws Exception {
        useServer();
        // The data field is itself a JSON string holding the company id, company name and org id.
        reply(ACTIVE, result("1", "", "{\"companyid\":\"C1\",\"companyname\":\"一中队\",\"orgid\":\"O1\"}"));
        SettingActivity activity = open();

        activateExpecting(activity, "设备激活成功！");

        assertEquals("topRigthView", "激活", text(activity, R.id.topRigthView));
        assertEquals("C1", text(activity, R.id.tvCompanyIdMed));
        assertEquals("一中队", text(activity, R.id.tvCompanyNameMed));
        assertEquals("O1", PrefUtils.getString(PREF, "orgid"));
        assertTrue(PrefUtils.getBoolean(PREF, "isEnabled"));
        // The activation request body carries only the device id.
        assertEquals("deviceId=" + IMEI, server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void leavingWhileActivationAndUpgradeCheckArePendingKeepsTheirResults() throws Exception {
        useServer();
        // Both replies are delayed so the screen is destroyed while both requests are in flight.
        // The two toasts and the saved activation show that each result was still handled.
        reply(ACTIVE, result("1", "", "{\"companyid\":\"C1\",\"companyname\":\"一中队\"}").setBodyDelay(200, TimeUnit.MILLISECONDS));
        reply(UPGRADE_IP, result("0", "", "").setBodyDelay(200, TimeUnit.MILLISECONDS));
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();

        controller.get().findViewById(R.id.topRigthView).performClick();
        controller.get().findViewById(R.id.rlUpgradeSoftware).performClick();
        controller.pause().stop().destroy();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);

        assertTrue(PrefUtils.getBoolean(PREF, "isEnabled"));
        assertEquals("C1", PrefUtils.getString(PREF, "companyid"));
    }

    @Test
    public void activationRefusalsAndFailuresLeaveDeviceDisabled() throws Exception {
        useServer();
        // Three replies are queued in turn. A refusal code whose msg becomes the toast, code 0 for
        // a generic failure, and HTTP 500, whose status text Server Error becomes the toast. The
        // fourth attempt never reaches the server because the IP is cleared first.
        reply(ACTIVE, result("2", "设备已停用", ""), result("0", "", ""), new MockResponse().setResponseCode(500));
        SettingActivity activity = open();

        activateExpecting(activity, "设备已停用");
        activateExpecting(activity, "设备激活失败，请稍后重试！");
        activateExpecting(activity, "Server Error");
        PrefUtils.set(PREF, "upload_ip", "");
        activateExpecting(activity, "请先设置上传地址和端口");

        assertFalse(PrefUtils.getBoolean(PREF, "isEnabled"));
        assertEquals("设备未激活", text(activity, R.id.tvCompanyIdMed));
    }

    /** A device's app-specific storage: Android/data/<package>/files, which Robolectric leaves out. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class DeviceStorage extends ShadowContextImpl {
        @Implementation
        @Override
        protected File getExternalFilesDir(String type) {
            // The real result for null serves as the root, with a files folder under it and typed
            // subfolders below that; the folder is created so that callers can write into it at
            // once.
            File files = new File(super.getExternalFilesDir(null), "files");
            File dir = type == null ? files : new File(files, type);
            dir.mkdirs();
            return dir;
        }
    }

    @Test
    @Config(shadows = DeviceStorage.class)
    public void upgradeOffersNewerVersionDownloadsAndInstallsIt() throws Exception {
        useServer();
        // The server hands back its own base URL, so the version file and the APK are both
        // requested from it.
        reply(UPGRADE_IP, result("1", "", serverBase()));
        reply(VERSION_FILE, new MockResponse().setBody("{\"appName\":\"XLPC.apk\",\"version\":\"1.2\",\"note\":\"修复问题\"}"));
        SettingActivity activity = open();

        activity.findViewById(R.id.rlUpgradeSoftware).performClick();
        // Waiting for a support-library AlertDialog singles out the newer-version prompt among
        // recorded dialogs.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric only records the service start, so the download service is built from that
        // intent and started by hand.
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        DownloadManager downloads = (DownloadManager) service.getSystemService(DownloadService.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The APK URL is the base, plus the version file's folder, plus its appName.
        assertEquals(serverBase() + "HdtyAppStore/Android/XLPC/XLPC.apk", shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        // Creating the destination file and marking the request successful lets the completion
        // broadcast find a finished download.
        assertTrue(apk.createNewFile());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must point at the same file the download was sent to.
        assertEquals(apk.getCanonicalPath(), new File(install.getData().getPath()).getCanonicalPath());
    }

    @Test
    public void upgradeReportsLatestVersionAndFailures() throws Exception {
        useServer();
        // The first check finds version 1.0 in the version file and reports the app as current;
        // the second gets code 0, reported as a failure.
        reply(UPGRADE_IP, result("1", "", serverBase()), result("0", "", ""));
        reply(VERSION_FILE, new MockResponse().setBody("{\"appName\":\"XLPC.apk\",\"version\":\"1.0\",\"note\":\"\"}"));
        SettingActivity activity = open();

        activity.findViewById(R.id.rlUpgradeSoftware).performClick();
        idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.rlUpgradeSoftware).performClick();
        idleUntil(() -> "检测新版本失败,请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutShowsTitleNameAndVersion() throws Exception {
        SettingActivity settings = open();
        settings.findViewById(R.id.rlAbout).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();

        assertEquals("关于", text(activity, R.id.topTitleView));
        // The app name and version are shown together in one text.
        assertEquals("巡逻盘查 V1.0", text(activity, R.id.textViewAppName));
        // The title bar's back view finishes the screen.
        click(activity.findViewById(R.id.topBackView));
        assertTrue(activity.isFinishing());
    }
}
