/*
 * Drives MainActivity through start-up, the waiting-upload count, the four menu buttons and the
 * crash handler that MyApp installs. Start-up is expected to create the app folder, delete records
 * older than the retention setting, start ReceiveDataService and run an upgrade check whose newer
 * version shows a dialog. Network tests queue replies on the mock server and wait with idleUntil.
 * The crash tests replace MyApp's stored default handler through reflection, so the throwable
 * MyApp passes on can be observed.
 */
package com.galnelia.streetpersoncheck.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.AppHost;
import com.galnelia.streetpersoncheck.R;
import com.galnelia.streetpersoncheck.app.AppActivityManager;
import com.galnelia.streetpersoncheck.app.MyApp;
import com.galnelia.streetpersoncheck.app.ReceiveDataService;
import com.galnelia.streetpersoncheck.models.PersonInfo;
import com.galnelia.streetpersoncheck.util.MyConstant;
import com.galnelia.util.DateUtils;
import com.galnelia.util.FileUtils;
import com.galnelia.util.PrefUtils;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHost {

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startOpensMainScreenDeletesOldRecordsStartsServiceAndChecksUpgrade() throws Exception {
        assertTrue(app instanceof MyApp);
        assertTrue(FileUtils.isExistPath(MyConstant.APP_PATH));
        // The port default is already in place before any test writes it.
        assertEquals("9000", PrefUtils.getString(PREF, "upload_port"));
        useServer();
        reply(UPGRADE_IP, result("1", "", serverBase()));
        reply(VERSION_FILE, new MockResponse().setBody("{\"appName\":\"XLPC.apk\",\"version\":\"1.2\",\"note\":\"新版说明\"}"));
        // With retention set to 0, the record dated eight days back is deleted while today's
        // record stays.
        PrefUtils.set(PREF, "data_time", 0);
        // Today's yyyyMMdd shifted back eight days plus a noon time gives a 14-digit addtime.
        record("110101199001011234", "张三", DateUtils.addDays(DateUtils.getNowShort().substring(0, 8), -8) + "120000", 1, "C1");
        record("110101199001015678", "李四", DateUtils.getNowShort(), 0, "C1");

        MainActivity activity = open();

        assertEquals("人证核验", text(activity, R.id.rzhyBtn));
        assertEquals("二代证核查", text(activity, R.id.edzhcBtn));
        assertEquals("核查记录", text(activity, R.id.hcjlBtn));
        assertEquals("设置", text(activity, R.id.szBtn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topTip).getVisibility());
        List<PersonInfo> left = DataSupport.where("companyid = ?", "C1").find(PersonInfo.class);
        assertEquals(1, left.size());
        assertEquals("李四", left.get(0).getName());
        // Robolectric records started services instead of running them, so the service is checked
        // by its intent's class.
        assertEquals(ReceiveDataService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The upgrade check asks for the download base first, then fetches the version file from
        // the base the server returned.
        assertEquals(UPGRADE_IP, server.takeRequest().getPath());
        assertEquals(VERSION_FILE, server.takeRequest().getPath());
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("新版说明", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("1.2", PrefUtils.getString(PREF, "newVersion"));
    }

    @Test
    public void countAddsServerCountToRecordsWaitingOnceThenCountsLocally() throws Exception {
        useServer();
        PrefUtils.set(PREF, "companyid", "C1");
        // The server reports 5, and two local records are waiting, so the screen should show 7.
        reply("/HdtyXlpcServer/THdInspectors/GetCount", result("1", "", "5"));
        record("110101199001011234", "张三", DateUtils.getNowShort(), 0, "C1");
        record("110101199001015678", "李四", DateUtils.getNowShort(), 0, "C1");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // isCount turns true once the server count has arrived, which marks the point the
        // assertions can run.
        idleUntil(() -> PrefUtils.getBoolean(PREF, "isCount"));

        assertEquals(View.GONE, activity.findViewById(R.id.topTip).getVisibility());
        assertEquals("7", text(activity, R.id.countView));
        assertEquals(5, PrefUtils.getLong(PREF, "DataNum"));
        server.takeRequest();
        // The first request is skipped; the second, the count request, must carry the company id
        // and device id in its body.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("companyId=C1") && body.contains("deviceId=" + IMEI));

        record("110101199001019999", "王五", DateUtils.getNowShort(), 0, "C1");
        // After pause and resume the count comes from local data: DataNum's 5 plus three waiting
        // records gives 8, and no third request is sent.
        controller.pause().resume();
        assertEquals("8", text(activity, R.id.countView));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void leavingWhileCountIsPendingKeepsTheCount() throws Exception {
        useServer();
        PrefUtils.set(PREF, "companyid", "C1");
        // The 200 ms delay makes the activity be destroyed before the count arrives.
        reply("/HdtyXlpcServer/THdInspectors/GetCount", result("1", "", "5").setBodyDelay(200, TimeUnit.MILLISECONDS));

        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        idleUntil(() -> PrefUtils.getBoolean(PREF, "isCount"));

        // The count still reaches DataNum although the screen is gone.
        assertEquals(5, PrefUtils.getLong(PREF, "DataNum"));
    }

    @Test
    public void countFailureShowsToast() throws Exception {
        PrefUtils.set(PREF, "companyid", "C1");
        // Port 1 on localhost is expected to refuse connections, so the count request fails.
        PrefUtils.set(PREF, "upload_ip", "127.0.0.1");
        PrefUtils.set(PREF, "upload_port", "1");

        open();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertFalse(PrefUtils.getBoolean(PREF, "isCount"));
    }

    @Test
    public void buttonsStartReadersOnlyWhenActivatedAndOpenScreens() throws Exception {
        MainActivity activity = open();

        // Before activation the reader button only shows a toast and starts nothing.
        click(activity.findViewById(R.id.rzhyBtn));
        assertEquals("设备不可用，请先激活！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PrefUtils.set(PREF, "isEnabled", true);
        click(activity.findViewById(R.id.rzhyBtn));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // Once activated, it fires an implicit intent for an external reader with the fingerprint
        // extra set to false.
        assertEquals("com.hdty.action.personcheck", reader.getAction());
        assertFalse(reader.getBooleanExtra("fingerprint", true));

        // With checkActivities(true), starting an activity that nothing can handle throws, and the
        // screen turns that into a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity.findViewById(R.id.edzhcBtn));
        assertEquals("未安装二代证读卡器", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.hcjlBtn));
        // This click comes straight after the previous one and falls inside the double-click
        // window, so only the records screen is started.
        activity.findViewById(R.id.szBtn).performClick();
        assertEquals(CheckPersonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity.findViewById(R.id.szBtn));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Android's own default handler, which MyApp passes the crash on to; Robolectric has none. */
    private AtomicReference<Throwable> defaultHandler() throws Exception {
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Field defaultHandler = MyApp.class.getDeclaredField("defaultUEH");
        defaultHandler.setAccessible(true);
        // The recorder replaces MyApp's saved handler, so the crash MyApp passes on lands here
        // instead of in a real handler.
        defaultHandler.set(app, (Thread.UncaughtExceptionHandler) (t, e) -> passedOn.set(e));
        return passedOn;
    }

    @Test
    public void crashWithNoScreenForTheReportIsPassedOn() throws Exception {
        AppActivityManager screens = AppActivityManager.getAppActivityManager();
        // Emptying the registry leaves no screen for the crash report to appear on.
        while (screens.currentActivity() != null) {
            screens.removeActivity(screens.currentActivity());
        }
        AtomicReference<Throwable> passedOn = defaultHandler();
        RuntimeException crash = new RuntimeException("boom");

        // Calling the installed default handler directly stands in for an uncaught exception on
        // this thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        idleUntil(() -> passedOn.get() != null);

        assertEquals(crash, passedOn.get());
    }

    @Test
    public void crashShowsReportAndRestartSchedulesMainActivityAndExits() throws Exception {
        MainActivity activity = open();
        AtomicReference<Throwable> passedOn = defaultHandler();
        RuntimeException crash = new RuntimeException("boom");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("异常报告", shadowOf(dialog).getTitle().toString());
        // The crash cause is also logged, prefixed with 异常报告原因:.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("异常报告原因:boom")));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> passedOn.get() != null);

        // Pressing the positive button hands the crash on, finishes the registered screens, marks
        // the process killed and leaves an alarm whose PendingIntent relaunches MainActivity.
        assertEquals(crash, passedOn.get());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
