package com.galnelia.streetpersoncheck.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;

import com.galnelia.idcard.IDCard;
import com.galnelia.streetpersoncheck.AppHost;
import com.galnelia.streetpersoncheck.models.PersonInfo;
import com.galnelia.streetpersoncheck.util.MyConstant;
import com.galnelia.util.JsonUtils;
import com.galnelia.util.PrefUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveDataServiceTest extends AppHost {
    private static final String UPLOAD = "/HdtyXlpcServer/THdInspectors/Upload";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<ReceiveDataService> service;

    private void startService() {
        service = Robolectric.buildService(ReceiveDataService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /** An activated device of company C1 that uploads to the test's server every second. */
    private void uploadEverySecond() throws Exception {
        useServer();
        PrefUtils.set(PREF, "isEnabled", true);
        PrefUtils.set(PREF, "companyid", "C1");
        PrefUtils.set(PREF, "upload_interval", 1);
    }

    private static File write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private void receive(String action, String cardPhoto, String scenePhoto) {
        IDCard card = new IDCard();
        card.id = "110101199001011234";
        card.name = "张三";
        card.address = "北京市东城区景山前街4号";
        card.startDate = "2020.01.01";
        card.endDate = "2040.01.01";
        card.photoPath = cardPhoto;
        Intent intent = new Intent(action);
        intent.putExtra("idcard", IDCard.toJson(card));
        intent.putExtra("score", "87");
        intent.putExtra("photo", scenePhoto);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receivedCardIsSavedWithItsPhotosCopiedIntoAppFolder() throws Exception {
        PrefUtils.set(PREF, "companyid", "C1");
        PrefUtils.set(PREF, "orgid", "O1");
        File cardPhoto = write(folder.newFile("card.bmp"), "card");
        File scenePhoto = write(folder.newFile("scene.jpg"), "scene");
        startService();

        receive("com.galnelia.broadcast.idcard.hy", cardPhoto.getPath(), scenePhoto.getPath());
        receive("COM.HDTY.BC.CVR", "", "");

        List<PersonInfo> saved = DataSupport.where("companyid = ?", "C1").order("id").find(PersonInfo.class);
        assertEquals(2, saved.size());
        PersonInfo info = saved.get(0);
        assertEquals("张三", info.getName());
        assertEquals(0, info.getIsupload());
        assertTrue(info.getPhoto().startsWith(MyConstant.APP_PATH + "110101199001011234"));
        assertEquals("card", new String(Files.readAllBytes(new File(info.getPhoto()).toPath()), StandardCharsets.UTF_8));
        assertEquals("scene", new String(Files.readAllBytes(new File(info.getScenephoto()).toPath()), StandardCharsets.UTF_8));
        assertTrue(cardPhoto.exists());
        Cursor row = LitePal.getDatabase(PersonInfo.class).rawQuery(
                "select deviceid, orgid, checkVal, startdate, enddate from personinfo where id = (select min(id) from personinfo)", null);
        assertTrue(row.moveToFirst());
        assertEquals(IMEI, row.getString(0));
        assertEquals("O1", row.getString(1));
        assertEquals("87", row.getString(2));
        assertEquals("20200101", row.getString(3));
        assertEquals("20400101", row.getString(4));
        row.close();
    }

    @Test
    public void photoFromAppsOwnDataFolderIsNotCopied() throws Exception {
        File own = write(new File(app.getApplicationInfo().dataDir, "files/own.jpg"), "own");
        startService();

        receive("com.galnelia.broadcast.idcard.hy", own.getPath(), own.getPath());

        List<PersonInfo> saved = DataSupport.where("cardid = ?", "110101199001011234").find(PersonInfo.class);
        assertEquals(1, saved.size());
        assertNull(saved.get(0).getPhoto());
        assertNull(saved.get(0).getScenephoto());
    }

    @Test
    public void uploadSendsOldestFirstAndAppliesCodes1And3And2() throws Exception {
        uploadEverySecond();
        PersonInfo second = record("110101199001015678", "李四", "20261216100000", 0, "C1");
        PersonInfo first = record("110101199001011234", "张三", "20261216090000", 0, "C1");
        File photo = write(new File(MyConstant.APP_PATH, "1101011990010112341_1"), "photo");
        first.setPhoto(photo.getPath());
        first.save();
        record("110101199001019999", "王五", "20261216110000", 0, "C1");
        record("110101199001017777", "孙七", "20261216120000", 0, "C1");
        record("110101199001010000", "赵六", "20261216080000", 0, "C2");
        reply(UPLOAD, result("1", "", ""), result("3", "", ""), result("2", "设备已停用", ""));

        startService();
        idleUntil(() -> !PrefUtils.getBoolean(PREF, "isEnabled"));
        Thread.sleep(500);

        RecordedRequest request = server.takeRequest();
        assertEquals(IMEI, request.getHeader("deviceId"));
        String form = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        PersonInfo sent = JsonUtils.parseObject(form.substring("info=".length()), PersonInfo.class);
        assertEquals("110101199001011234", sent.getCardid());
        assertEquals(Base64.encodeToString("photo".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), sent.getPhoto());
        assertEquals(3, server.getRequestCount());
        assertFalse(photo.exists());
        assertEquals(1, PrefUtils.getLong(PREF, "DataNum"));
        List<PersonInfo> records = DataSupport.where("companyid = ?", "C1").order("addtime").find(PersonInfo.class);
        assertEquals(1, records.get(0).getIsupload());
        assertEquals("", records.get(0).getPhoto());
        assertEquals(1, records.get(1).getIsupload());
        assertEquals(0, records.get(2).getIsupload());
        assertEquals(0, records.get(3).getIsupload());
        assertEquals(0, DataSupport.where("companyid = ?", "C2").find(PersonInfo.class).get(0).getIsupload());
    }

    @Test
    public void stoppedServiceUploadsNothingMore() throws Exception {
        uploadEverySecond();
        record("110101199001011234", "张三", "20261216090000", 0, "C1");
        reply(UPLOAD, result("1", "", ""));
        startService();
        server.takeRequest();

        service.destroy();
        record("110101199001015678", "李四", "20261216100000", 0, "C1");
        idleUntil(() -> PrefUtils.getLong(PREF, "DataNum") == 1);
        Thread.sleep(1500);

        assertEquals(1, server.getRequestCount());
    }
}
