/*
 * Home screen of the app. On creation it deletes local PersonInfo rows older than the retention
 * days. It then asks the configured server for an upgrade base URL and offers a download when a
 * newer version is listed. Last, it starts ReceiveDataService, which onDestroy stops. Every
 * onResume refreshes the count shown. That count is the number of rows not yet uploaded plus a
 * server total, which is fetched only until the isCount flag is set. The two reading buttons start
 * other apps by intent action, and only while isEnabled is true.
 */
package com.galnelia.streetpersoncheck.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.R;
import com.galnelia.streetpersoncheck.app.BaseActivity;
import com.galnelia.streetpersoncheck.app.MyApp;
import com.galnelia.streetpersoncheck.app.ReceiveDataService;
import com.galnelia.streetpersoncheck.models.HttpResult;
import com.galnelia.streetpersoncheck.models.PersonInfo;
import com.galnelia.streetpersoncheck.util.MyClickUtils;
import com.galnelia.streetpersoncheck.util.MyConstant;
import com.galnelia.util.DateUtils;
import com.galnelia.util.DeviceUtils;
import com.galnelia.util.DownloadUtils;
import com.galnelia.util.FileException;
import com.galnelia.util.FileUtils;
import com.galnelia.util.JsonUtils;
import com.galnelia.util.PrefUtils;
import com.galnelia.util.StrUtils;
import com.galnelia.util.http.HttpRequestCallback;
import com.galnelia.util.http.HttpRequestException;
import com.galnelia.util.http.HttpResponse;
import com.galnelia.util.http.HttpUtils;
import com.galnelia.util.upgrade.Detect;
import com.galnelia.util.upgrade.LastVersionInfo;
import com.galnelia.util.upgrade.OnDetectListener;
import com.galnelia.util.view.MsgBox;
import com.galnelia.util.view.Toaster;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tipTextView;
    private TextView countView;
    private ProgressDialog progressDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // 初始化控件
        initView();
        //删除超期数据
        clearLocaData();

        //检测APP版本,自动升级
        autoUpgrade();
        //启动接口服务
        startService(new Intent(this, ReceiveDataService.class));
    }

    /**
     * 自动升级
     */
    private void autoUpgrade() {
        String upload_ip = PrefUtils.getString(MyConstant.PREFNAME, "upload_ip");
        String upload_port = PrefUtils.getString(MyConstant.PREFNAME, "upload_port");

        // With no server address or port the upgrade check is skipped without any message.
        if (StrUtils.isEmpty(upload_ip)
                || StrUtils.isEmpty(upload_port)) {
            return;
        }

        String url = String.format("http://%s:%s/HdtyXlpcServer/THdInspectors/GetUpgradeIP", upload_ip, upload_port);
        HttpUtils.post(url, new HttpRequestCallback() {

            @Override
            public void onSuccess(HttpResponse response) {
                if (response.code == HttpURLConnection.HTTP_OK) {
                    HttpResult result = JsonUtils.parseObject(response.data, HttpResult.class);
                    // A reply code of "1" with non-empty data is taken as a base URL, and the
                    // detection file and APK paths are appended to it.
                    if ("1".equals(result.code)
                            && !StrUtils.isEmpty(result.data)) {
                        detectorAPK(result.data);
                    }
                }
            }

            // Failures are ignored, so a failed upgrade check does not affect the home screen.
            @Override
            public void onFailed(HttpResponse response) { }

            @Override
            public void onComplete() { }
        });
    }

    private void deletePackage(String packageName) {
        // The package path is Download/<appName> under the app's external files directory.
        String filePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Download/" + packageName;
        if (FileUtils.isExistFile(filePath)) {
            try {
                // A failed delete is only printed and does not stop the download that follows.
                FileUtils.deleteFile(filePath);
            } catch (FileException e) {
                e.printStackTrace();
            }
        }
    }

    public void detectorAPK(final String url) {
        Detect.start(url + "HdtyAppStore/Android/XLPC/XLPC.txt", "1.0", new OnDetectListener() {
            @Override
            public void onSuccess(final LastVersionInfo lastVersionInfo) {
                String curVersion = MyApp.getVersion();
                // The upgrade is offered only when the listed version compares as greater than the
                // installed one. The listed version is saved as newVersion before the dialog
                // appears.
                if (StrUtils.cmpVersions(lastVersionInfo.version, curVersion) > 0) {
                    PrefUtils.set(MyConstant.PREFNAME, "newVersion", lastVersionInfo.version);
                    //显示版本更新说明...
                    MsgBox.info(MainActivity.this, lastVersionInfo.note, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePackage(lastVersionInfo.appName);

                            DownloadUtils.builder().setUri(url + "HdtyAppStore/Android/XLPC/XLPC.apk")
                                    .showNotification("Android App", "正在下载安装包...")
                                    .build()
                                    .startDownload();
                        }
                    });
                }
            }

            @Override
            public void onFailed(HttpRequestException x) { }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * 删除本地数据库超期的数据
     *
     */
    private void clearLocaData() {
        //未设置保留天数时, 按设置界面的默认值7天
        int dataTime = PrefUtils.getInt(MyConstant.PREFNAME, "data_time");
        // The cutoff is DateUtils.addDays applied to today's yyyyMMdd date, minus the retention
        // days, with "235959" appended. It marks the end of that day. Rows whose addTime compares
        // below the cutoff are deleted. A setting of 0 or less falls back to 7 days.
        DataSupport.deleteAll(PersonInfo.class
                , "addTime < ? ", DateUtils.addDays(
                        new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date())
                        , -(dataTime > 0 ? dataTime : 7)
                        )+"235959"
        );

    }

    @Override
    protected void onResume() {
        super.onResume();

        //每次启动后，重新统计数据信息
        loadLoactData();
    }

    private void countNum(){
        // Counts rows whose isupload is "0", meaning they still wait for upload.
        int size=DataSupport.where("isupload = ?","0").find(PersonInfo.class).size();
        Long num= PrefUtils.getLong(MyConstant.PREFNAME,"DataNum");
        //显示待上传数量与服务器端统计数量之和
        countView.setText(String.valueOf(size+num));
    }

    private void loadLoactData() {
        // Without a company id, the tip is shown and no count is made.
        if (StrUtils.isEmpty(PrefUtils.getString(MyConstant.PREFNAME, "companyid"))) {
            //若无单位,则提示
            tipTextView.setVisibility(View.VISIBLE);
        } else {
            tipTextView.setVisibility(View.GONE);
            //获取统计
            String upload_ip = PrefUtils.getString(MyConstant.PREFNAME, "upload_ip");
            String upload_port = PrefUtils.getString(MyConstant.PREFNAME, "upload_port");
            // The local-only count is used when no server is configured, or when isCount is
            // already true. Once the flag is set, later resumes reuse the stored DataNum and do
            // not contact the server.
            if (StrUtils.isEmpty(upload_ip)
                || StrUtils.isEmpty(upload_port)
                || PrefUtils.getBoolean(MyConstant.PREFNAME,"isCount")) {
                countNum();
                return;
            }

            progressDlg.setMessage("正在统计最新数据...");
            progressDlg.show();

            String url = String.format("http://%s:%s/HdtyXlpcServer/THdInspectors/GetCount", upload_ip, upload_port);
            Map<String, String> map = new HashMap<>();
            map.put("companyId", PrefUtils.getString(MyConstant.PREFNAME, "companyid"));
            //设备识别码
            map.put("deviceId", DeviceUtils.getDeviceId());
            // Sends companyId and deviceId as form fields to the count endpoint. The progress
            // dialog stays up until onComplete.
            HttpUtils.postNoHeader(url, map, new HttpRequestCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    if (response.code == HttpURLConnection.HTTP_OK) {
                        HttpResult result = JsonUtils.parseObject(response.data, HttpResult.class);
                        if ("1".equals(result.code)) {
                            //保存服务器端的统计记录数
                            PrefUtils.set(MyConstant.PREFNAME, "DataNum", Long.valueOf(result.data).longValue());
                            //已更新统计数据
                            PrefUtils.set(MyConstant.PREFNAME, "isCount", true);
                            //再计算本地数据
                            countNum();
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponse response) {
                    // isCount is left unset on failure, so the next onResume tries the server
                    // again.
                    Toaster.center(MainActivity.this, response.message);
                }

                @Override
                public void onComplete() {
                    // onDestroy sets progressDlg to null, so a reply that arrives after the screen
                    // closes must check for null.
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDlg != null) {
            if (progressDlg.isShowing()) {
                progressDlg.hide();
            }
            progressDlg.dismiss();
            progressDlg = null;
        }

        // The service started in onCreate is stopped here, so it runs only as long as this
        // activity.
        stopService(new Intent(this, ReceiveDataService.class));
    }

    private void initView() {
        tipTextView = findViewById(R.id.topTip);
        countView = findViewById(R.id.countView);

        findViewById(R.id.rzhyBtn).setOnClickListener(this);
        findViewById(R.id.edzhcBtn).setOnClickListener(this);
        findViewById(R.id.hcjlBtn).setOnClickListener(this);
        findViewById(R.id.szBtn).setOnClickListener(this);

        progressDlg = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        if (MyClickUtils.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()){
            case R.id.rzhyBtn:
                // Both reading buttons are gated on isEnabled. Otherwise a toast asks the user to
                // activate the device first.
                if (PrefUtils.getBoolean(MyConstant.PREFNAME, "isEnabled")) {
                    checkPerson();
                } else {
                    Toaster.center(this, "设备不可用，请先激活！");
                }
                break;
            case R.id.edzhcBtn:
                if (PrefUtils.getBoolean(MyConstant.PREFNAME, "isEnabled")) {
                    checkIdCard();
                } else {
                    Toaster.center(this, "设备不可用，请先激活！");
                }
                break;
            case R.id.hcjlBtn:
                // The record list and settings open whether or not the device is enabled.
                startActivity(new Intent(this, CheckPersonActivity.class));
                break;
            case R.id.szBtn:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    private void checkIdCard() {
        try {
            // The reader is started by an implicit action. If no installed app handles it,
            // startActivity throws and an error toast is shown.
            Intent intent = new Intent(MyConstant.ACTION_CVR);
            intent.putExtra("showBtn", false);
            startActivity(intent);
        } catch (Exception e) {
            Toaster.error(this, "未安装二代证读卡器");
        }
    }

    private void checkPerson() {
        try {
            Intent intent = new Intent(MyConstant.ACTION_CHECK_PERSON);
            //是否使用指纹识别
            intent.putExtra("fingerprint", false);
            startActivity(intent);
        } catch (Exception x) {
            Toaster.error(this, "未安装人证核验");
        }
    }

}
