package com.galnelia.util;

import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galnelia.streetpersoncheck.AppHost;
import com.galnelia.util.http.HttpRequestCallback;
import com.galnelia.util.http.HttpRequestException;
import com.galnelia.util.http.HttpResponse;
import com.galnelia.util.http.HttpUtils;
import com.galnelia.util.upgrade.Detect;
import com.galnelia.util.upgrade.LastVersionInfo;
import com.galnelia.util.upgrade.OnDetectListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class UtilRulesTest extends AppHost {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final HttpRequestCallback httpCallback = new HttpRequestCallback() {
        @Override
        public void onSuccess(HttpResponse result) {
            calls.add("success " + result.code);
        }

        @Override
        public void onFailed(HttpResponse result) {
            calls.add("failed " + result.code + " " + result.message);
        }

        @Override
        public void onComplete() {
            calls.add("complete");
        }
    };

    private final OnDetectListener detectListener = new OnDetectListener() {
        @Override
        public void onSuccess(LastVersionInfo result) {
            calls.add("success " + result.version + " " + result.needUpgrade);
        }

        @Override
        public void onFailed(HttpRequestException x) {
            calls.add("failed " + x.getMessage());
        }

        @Override
        public void onComplete() {
            calls.add("complete");
        }
    };

    private String hostOnly() {
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(StrUtils.cmpVersions("1.10", "1.9") > 0);
        assertTrue(StrUtils.cmpVersions("1.2", "1.2.1") < 0);
        assertEquals(0, StrUtils.cmpVersions("1.0", "1"));
        assertTrue(StrUtils.cmpVersions("", "0.1") < 0);
    }

    @Test
    public void stringChecks() {
        assertTrue(StrUtils.isDateTime("20240229"));
        assertTrue(StrUtils.isDateTime("202402292359"));
        assertTrue(StrUtils.isDateTime("2024-02-29 23:59:59"));
        assertFalse(StrUtils.isDateTime("20230229"));
        assertFalse(StrUtils.isDateTime("20241301"));
        assertFalse(StrUtils.isDateTime("2024-02-29 24:00:00"));
        assertFalse(StrUtils.isDateTime("2024022"));
        assertFalse(StrUtils.isDateTime("abc"));
        assertFalse(StrUtils.isEmpty(" "));
        assertTrue(StrUtils.allNumber("0123"));
        assertFalse(StrUtils.allNumber("-1"));
        assertTrue(StrUtils.isNumeric("-1.5"));
        assertFalse(StrUtils.isNumeric("1.2.3"));
    }

    @Test
    public void datesFormatAndAddDaysAcrossMonthEnds() {
        assertEquals("2024-01-31 23:59:59", DateUtils.formatLong("20240131235959"));
        assertEquals("2024-01-31 23:59", DateUtils.formatLong("202401312359"));
        assertEquals("2024-01-31", DateUtils.formatLong("20240131"));
        assertEquals("not a date", DateUtils.formatLong("not a date"));
        assertEquals("20240131235959", DateUtils.formatShort("2024-01-31 23:59:59"));
        assertEquals("20240201", DateUtils.addDays("20240131", 1));
        assertEquals("2024-02-29", DateUtils.addDays("2024-03-01", -1));
        assertTrue(DateUtils.compare("2024-01-31", "20240130") > 0);
    }

    @Test
    public void typesConvertHexBothWaysAndFallBackToDefaults() {
        assertEquals("0aff", TypeUtils.bytes2HexStr(new byte[]{0x0a, (byte) 0xff}));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, TypeUtils.hexStr2Bytes("0aff"));
        assertArrayEquals(new byte[]{(byte) 0xa5}, TypeUtils.hexStr2Bytes("a5f"));
        assertNull(TypeUtils.hexStr2Bytes("a"));
        assertEquals(42, TypeUtils.str2Int("42", 0));
        assertEquals(7, TypeUtils.str2Int("12a", 7));
        assertEquals(7, TypeUtils.str2Int("12345678901", 7));
        assertEquals(7, TypeUtils.str2Long("-5", 7));
        assertEquals(-1.5, TypeUtils.str2Double("-1.5", 0), 0);
        assertEquals(2f, TypeUtils.str2Float("x", 2f), 0);
        assertEquals("ab", TypeUtils.bytes2Str(new byte[]{'a', 'b', 0, 0}));
    }

    @Test
    public void filesCopyDeleteAndReadWithErrors() throws Exception {
        File source = folder.newFile("a.txt");
        Files.write(source.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        String copy = folder.getRoot() + "/x/y/b.txt";

        FileUtils.copyFile(source.getPath(), copy);

        assertEquals("aGVsbG8=", FileUtils.readToBase64(copy));
        assertTrue(FileUtils.deleteFolder(folder.getRoot() + "/x"));
        assertFalse(new File(folder.getRoot(), "x").exists());
        assertNull(FileUtils.readToBytes(folder.newFile("empty").getPath()));
        assertTrue(FileUtils.deleteFile(copy));
        try {
            FileUtils.readToBase64(copy);
            fail();
        } catch (FileException expected) {
            assertEquals("未找到文件：" + copy, expected.getMessage());
        }
        try {
            FileUtils.deleteFile(" ");
            fail();
        } catch (FileException expected) {
            assertEquals("文件路径为空", expected.getMessage());
        }
    }

    @Test
    public void missingPrefsReadAsDefaultsAndFirstWriteRecordsVersion() throws Exception {
        assertEquals("", PrefUtils.getString("Other", "k"));
        assertFalse(PrefUtils.getBoolean("Other", "k"));
        assertEquals(0, PrefUtils.getInt("Other", "k"));
        assertEquals(0, PrefUtils.getLong("Other", "k"));

        assertTrue(PrefUtils.set("Other", "k", 3L));

        assertEquals(3, PrefUtils.getLong("Other", "k"));
        assertEquals("1.0", PrefUtils.getString("Other", "versionName"));
        assertFalse(PrefUtils.set("Other", "", "v"));

        PrefUtils.remove("Other");
        assertTrue(PrefUtils.set("Other", "j", 1L));
        assertEquals(0, PrefUtils.getLong("Other", "k"));
    }

    @Test
    public void noActiveNetworkReadsAsNone() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(-1, DeviceUtils.getCurrentNetType());
    }

    @Test
    public void downloadServiceRestartedWithoutTaskStops() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();

        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void httpReportsBadUrlsAsFailuresAndHttpErrorsAsResponses() throws Exception {
        useServer();

        HttpUtils.post("", httpCallback);
        HttpUtils.get("ftp://host/x", httpCallback);
        HttpUtils.post(server.url("/missing").toString(), httpCallback);
        idleUntil(() -> calls.size() == 6);
        HttpUtils.get(hostOnly(), httpCallback);
        HttpUtils.post(hostOnly(), httpCallback);
        idleUntil(() -> calls.size() == 10);

        assertEquals(List.of("failed 500 请求的URL地址为空", "complete", "failed 500 请求的URL地址无效", "complete",
                "success 404", "complete", "success 404", "complete", "success 404", "complete"), calls);
        server.takeRequest();
        assertEquals("/", server.takeRequest().getPath());
    }

    @Test
    public void detectCompletesBeforeFailingOnBadAddressAndAfterOtherwise() throws Exception {
        useServer();
        reply("/v.txt", new MockResponse().setBody("{\"version\":\"1.1\"}"));

        Detect.start("ftp://host/v.txt", "1.0", detectListener);
        idleUntil(() -> calls.size() == 2);
        Detect.start(server.url("/v.txt").toString(), "1.0", detectListener);
        idleUntil(() -> calls.size() == 4);
        Detect.start(server.url("/none.txt").toString(), "1.0", detectListener);
        idleUntil(() -> calls.size() == 6);
        Detect.start(hostOnly(), "1.0", detectListener);
        idleUntil(() -> calls.size() == 8);

        assertEquals(List.of("complete", "failed 应用程序升级地址无效", "success 1.1 true", "complete",
                "failed 获取到的版本信息为空", "complete", "failed 获取到的版本信息为空", "complete"), calls);
    }
}
