/*
 * Base for the Robolectric tests. Before each test it takes the manifest's Application, gives the
 * shadow TelephonyManager a fixed device id and sets the retention preference data_time to 7;
 * after each test it shuts the mock server down. A test that needs the network calls useServer
 * first, queues replies per path with reply, then drives screens with enter and click and waits on
 * background results with idleUntil. Each queued reply is served once, in order, and a path with
 * nothing left answers 404.
 */
package com.galnelia.streetpersoncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.models.HttpResult;
import com.galnelia.streetpersoncheck.models.PersonInfo;
import com.galnelia.util.JsonUtils;
import com.galnelia.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: the app from the manifest, a device with an IMEI, a server peer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static final String PREF = "HdxlpcPref";
    protected static final String IMEI = "860000000000001";
    protected static final String UPGRADE_IP = "/HdtyXlpcServer/THdInspectors/GetUpgradeIP";
    protected static final String VERSION_FILE = "/HdtyAppStore/Android/XLPC/XLPC.txt";
    protected final MockWebServer server = new MockWebServer();
    /**
     * Concurrent types because the server's dispatcher thread polls these queues while the test
     * thread may still be adding to them.
     */
    private final Map<String, Queue<MockResponse>> replies = new ConcurrentHashMap<>();
    protected Application app;

    @Before
    public void startDevice() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Tests that read the retention text or its range checks rely on this starting value;
        // individual tests overwrite it.
        PrefUtils.set(PREF, "data_time", 7);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** Points the app's settings at the test's server. */
    protected void useServer() throws IOException {
        // Raising the level to WARNING keeps MockWebServer's per-request info lines out of the
        // test output.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Queue<MockResponse> queue = replies.get(request.getPath());
                MockResponse reply = queue == null ? null : queue.poll();
                return reply == null ? new MockResponse().setResponseCode(404) : reply;
            }
        });
        server.start();
        // The app reads the upload host and port from its preferences, so they are written after
        // start, once getPort is known.
        PrefUtils.set(PREF, "upload_ip", server.getHostName());
        PrefUtils.set(PREF, "upload_port", String.valueOf(server.getPort()));
    }

    /** The replies the server gives to the requests for a path, one each, in turn. */
    protected void reply(String path, MockResponse... responses) {
        // computeIfAbsent creates the queue only once per path, so repeated calls append rather
        // than replace: reply(A, r1, r2) followed by reply(A, r3) serves r1, r2, r3 and then 404.
        replies.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).addAll(Arrays.asList(responses));
    }

    protected String serverBase() {
        // Gives the base URL with its trailing slash; tests pass it as the upgrade-IP reply's data
        // so that follow-up requests reach this same server.
        return server.url("/").toString();
    }

    /**
     * Serializes an HttpResult with JsonUtils, the envelope the app's endpoints answer with; the
     * tests use code "1" for success.
     */
    protected static MockResponse result(String code, String msg, String data) {
        HttpResult result = new HttpResult();
        result.code = code;
        result.msg = msg;
        result.data = data;
        return new MockResponse().setBody(JsonUtils.toJson(result));
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times 20 ms apart, about ten seconds in all, running posted main-looper
        // work before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens a settings row's dialog, types the value and presses 确定. */
    public static void enter(Activity settings, int row, String value) {
        settings.findViewById(row).performClick();
        // The row click has just opened this dialog, so it is the latest AlertDialog Robolectric
        // recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the button click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's click, slower than the double-click guard. */
    protected static void click(View view) throws InterruptedException {
        // Waiting 600 ms clears MyClickUtils' 500 ms window, so consecutive clicks within one test
        // are not dropped as double clicks.
        Thread.sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The address and organ are fixed; isupload decides whether the list badge shows, and
     * companyid decides which company's list includes the row.
     */
    protected static PersonInfo record(String cardid, String name, String addtime, int isupload, String companyid) {
        PersonInfo info = new PersonInfo();
        info.setCardid(cardid);
        info.setName(name);
        info.setAddress("北京市东城区景山前街4号");
        info.setOrgan("北京市公安局东城分局");
        info.setAddtime(addtime);
        info.setIsupload(isupload);
        info.setCompanyid(companyid);
        info.save();
        return info;
    }
}
