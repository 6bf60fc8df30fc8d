/*
 * Settings screen that shows and edits the upload server IP, port, upload interval and local
 * data-keeping days, all kept through PrefUtils under MyConstant.PREFNAME. onCreate looks up the
 * views, then fills them from preferences, writing defaults back when the interval or data time is
 * still 0. Each setting row opens one shared edit dialog built by showDialog; its confirm handler
 * checks the input, saves it and calls controlDialog to hold the dialog open on bad input.
 * Activation and the upgrade check both need a saved IP and port, post to the server at that
 * address, and share one progress dialog that their onComplete callbacks dismiss. A successful
 * activation copies the returned company fields into preferences and sets the isEnabled flag.
 */
package com.galnelia.streetpersoncheck.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.R;
import com.galnelia.streetpersoncheck.app.BaseActivity;
import com.galnelia.streetpersoncheck.app.MyApp;
import com.galnelia.streetpersoncheck.models.HttpResult;
import com.galnelia.streetpersoncheck.util.MyConstant;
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
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener: initView registers every clickable row and both
 * title-bar views here, and onClick dispatches on the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView	mTxtUploadIp;
    private TextView	mTxtUploadPort;
    private TextView	mTxtUploadInterval;
    private TextView	mTxtCompanyId;
    private TextView	mTxtCompanyName;
    private TextView	mTxtTerminalId;

    /**
     * progressDlg is created once in initView and reused for activation and the upgrade check;
     * onDestroy sets it to null, which the request callbacks test before dismissing.
     */
    private LayoutInflater		mInflater;
    private ProgressDialog		progressDlg = null;
    private TextView			tvClearDataTime;
    private TextView			topTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // initView has to run first, because loadConfigInfo writes into the TextViews that
        // initView looks up.
        initView();

        loadConfigInfo();

    }

    private void loadConfigInfo() {
        topTitleView.setText(R.string.settings);

        // 公司id、公司名称、IP地址和端口从preferences取，取不到时显示默认值
        String valueStr = PrefUtils.getString(MyConstant.PREFNAME, "companyid");
        mTxtCompanyId.setVisibility(View.VISIBLE);
        // A null or whitespace-only value shows the not-activated text instead of the stored one.
        mTxtCompanyId.setText((valueStr != null && valueStr.trim().length() > 0) ? valueStr : "设备未激活");

        valueStr = PrefUtils.getString(MyConstant.PREFNAME, "companyname");
        // The companyname key is read first and company_name only when that is empty; activation
        // stores whatever keys the server returns, so either spelling may be present.
        if(StrUtils.isEmpty(valueStr)){
            valueStr = PrefUtils.getString(MyConstant.PREFNAME,"company_name");
        }
        mTxtCompanyName.setVisibility(View.VISIBLE);
        mTxtCompanyName.setText((valueStr != null && valueStr.trim().length() > 0) ? valueStr : "设备未激活");

        mTxtTerminalId.setVisibility(View.VISIBLE);
        // The terminal id is not read from preferences; it comes from the device each time and is
        // the same id posted on activation.
        mTxtTerminalId.setText(DeviceUtils.getDeviceId());

        // IP地址，对应字段 upload_ip
        valueStr = PrefUtils.getString(MyConstant.PREFNAME, "upload_ip");
        mTxtUploadIp.setVisibility(View.VISIBLE);
        mTxtUploadIp.setText((valueStr != null && valueStr.trim().length() > 0) ? valueStr : "未设置");

        valueStr = PrefUtils.getString(MyConstant.PREFNAME, "upload_port");
        mTxtUploadPort.setVisibility(View.VISIBLE);
        mTxtUploadPort.setText((valueStr != null && valueStr.trim().length() > 0) ? valueStr : "未设置");

        // 上传间隔
        int upload_interval = PrefUtils.getInt(MyConstant.PREFNAME, "upload_interval");
        mTxtUploadInterval.setVisibility(View.VISIBLE);
        // A stored 0 counts as unset: 60 is written back so the edit dialog and other readers see
        // the same default, shown as 60 / 60 = 1 minute.
        if(0 == upload_interval){
            upload_interval = 60;
            PrefUtils.set(MyConstant.PREFNAME, "upload_interval", upload_interval);
        }
        // The preference holds 60 times the shown minutes and integer division truncates, so a
        // stored 90 would display as 1.
        mTxtUploadInterval.setText(upload_interval / 60 + "分");

        //数据清理时间
        tvClearDataTime.setVisibility(View.VISIBLE);
        int date = PrefUtils.getInt(MyConstant.PREFNAME, "data_time");
        // Same unset rule for data time: 0 becomes 7, the minimum setClearInterval accepts, and it
        // is saved so that dialog pre-fills 7.
        if(0 == date){
            date = 7;
            PrefUtils.set(MyConstant.PREFNAME, "data_time", date);
        }
        tvClearDataTime.setText(date+"天");

    }

    private void initView() {
        mInflater = LayoutInflater.from(this);

        // Each row registered here needs a matching case in onClick; an id with no case falls to
        // default and the click does nothing.
        findViewById(R.id.rlUploadIp).setOnClickListener(this);
        findViewById(R.id.rlUploadPort).setOnClickListener(this);
        findViewById(R.id.rlUploadInterval).setOnClickListener(this);
        findViewById(R.id.rlClearDataTime).setOnClickListener(this);
        findViewById(R.id.rlUpgradeSoftware).setOnClickListener(this);
        findViewById(R.id.rlAbout).setOnClickListener(this);
        findViewById(R.id.topBackView).setOnClickListener(this);
        topTitleView = findViewById(R.id.topTitleView);
        // The title bar's right view is reused as the activation button; its click is handled by
        // the topRigthView case in onClick.
        TextView tvActivation = findViewById(R.id.topRigthView);
        tvActivation.setText("激活");
        tvActivation.setOnClickListener(this);


        mTxtUploadIp = findViewById(R.id.tvUploadIp);
        mTxtUploadPort = findViewById(R.id.tvUploadPort);
        mTxtUploadInterval = findViewById(R.id.tvUploadInterval);
        tvClearDataTime = findViewById(R.id.tvClearDataTime);
        mTxtCompanyId = findViewById(R.id.tvCompanyIdMed);
        mTxtCompanyName = findViewById(R.id.tvCompanyNameMed);
        mTxtTerminalId = findViewById(R.id.tvDeviceIdMed);

        progressDlg = new ProgressDialog(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is hidden and dismissed before the reference is dropped, so a request that
        // finishes later finds null and skips its own dismiss.
        if (progressDlg != null) {
            if (progressDlg.isShowing()) {
                progressDlg.hide();
            }
            progressDlg.dismiss();
            progressDlg = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAbout:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.rlClearDataTime:
                setClearInterval();
                break;
            case R.id.rlUpgradeSoftware:
                //升级
                upgrade();

                break;
            case R.id.rlUploadInterval:
                setUploadInterval();
                break;
            case R.id.rlUploadIp:
                setUploadIP();
                break;
            case R.id.rlUploadPort:
                setUploadPort();
                break;
            case R.id.topBackView:
                finish();
                break;
            case R.id.topRigthView:
                // Activation needs both the IP and port saved through the two setting dialogs;
                // without either it stops before any progress is shown.
                String upload_ip = PrefUtils.getString(MyConstant.PREFNAME, "upload_ip");
                String upload_port = PrefUtils.getString(MyConstant.PREFNAME, "upload_port");
                if(StrUtils.isEmpty(upload_ip) || StrUtils.isEmpty(upload_port)){
                    Toaster.center(this,"请先设置上传地址和端口");
                    return ;
                }

                progressDlg.setMessage("正在激活设备...");
                progressDlg.show();
                // IP and port are substituted exactly as stored, with no check beyond being
                // non-empty.
                String url = String.format("http://%s:%s/HdtyXlpcServer/THdInspectors/Active",upload_ip,upload_port);

                HashMap<String,String> params = new HashMap<>();
                // The only parameter is the device id, the same value shown in the terminal id
                // row.
                params.put("deviceId",DeviceUtils.getDeviceId());

                HttpUtils.postNoHeader(url, params, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // isEnabled is cleared before any check, so every outcome except server
                        // code 1 leaves the device marked not enabled.
                        PrefUtils.set(MyConstant.PREFNAME,"isEnabled",false);
                        if(response.code == HttpURLConnection.HTTP_OK){
                            HttpResult httpResult = JsonUtils.parseObject(response.data,HttpResult.class);
                            // Server code 1 means activation succeeded; code 2 carries a server
                            // message shown as-is; any other code gets a generic failure toast.
                            if("1".equals(httpResult.code)){
                                Map<String ,Object> info = new HashMap<>();
                                info = JsonUtils.parseObject(httpResult.data,info.getClass());
                                // companyid and companyname must both be present in the data map,
                                // since toString is called directly on what get returns.
                                mTxtCompanyId.setText(info.get("companyid").toString());
                                mTxtCompanyName.setText(info.get("companyname").toString());
                                // Each String or Long entry is copied into preferences under the
                                // key the server used, which is how loadConfigInfo later finds
                                // companyid and companyname; values of any other type are skipped.
                                for(Map.Entry<String,Object> item : info.entrySet()){
                                    if(item.getValue() instanceof String){
                                        PrefUtils.set(MyConstant.PREFNAME,item.getKey(),item.getValue().toString());
                                    }else if(item.getValue() instanceof Long){
                                        PrefUtils.set(MyConstant.PREFNAME,item.getKey(),((Long)item.getValue()).longValue());
                                    }
                                }
                                Toaster.center(SettingActivity.this, "设备激活成功！");
                                // Set only after all fields are saved, so the flag is true only
                                // when the stored company data came from this response.
                                PrefUtils.set(MyConstant.PREFNAME,"isEnabled",true);

                            }else if("2".equals(httpResult.code)){
                                Toaster.center(SettingActivity.this, httpResult.msg);
                            }else{
                                Toaster.center(SettingActivity.this, "设备激活失败，请稍后重试！");
                            }
                        }else{
                            Toaster.center(SettingActivity.this, response.message);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponse response) {
                        PrefUtils.set(MyConstant.PREFNAME,"isEnabled",false);
                        Toaster.center(SettingActivity.this, response.message);
                    }

                    @Override
                    public void onComplete() {
                        // The null check covers the activity being destroyed before the response
                        // arrived.
                        if (progressDlg != null) {
                            progressDlg.dismiss();
                        }
                    }
                });




            // The activation case has no break and reaches default, which only breaks.
            default:
                break;
        }
    }


    /**
     * Asks the server at the saved address for the base URL of the update store, then hands that
     * URL to detectorAPK; with no saved IP or port it only shows a toast.
     */
    private void upgrade(){
        String upload_ip = PrefUtils.getString(MyConstant.PREFNAME, "upload_ip");
        String upload_port = PrefUtils.getString(MyConstant.PREFNAME, "upload_port");
        if(!StrUtils.isEmpty(upload_ip) && !StrUtils.isEmpty(upload_port)){
            progressDlg.setMessage("正在检测新版本...");
            progressDlg.show();
            String url = String.format("http://%s:%s/HdtyXlpcServer/THdInspectors/GetUpgradeIP",upload_ip,upload_port);

            HttpUtils.post(url, new HttpRequestCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    if(response.code==HttpURLConnection.HTTP_OK){
                        HttpResult httpResult = JsonUtils.parseObject(response.data,HttpResult.class);
                        // Proceeds only on code 1 with a non-empty data string, which is taken as
                        // the base URL for the version file and the package.
                        if("1".equals(httpResult.code) && !StrUtils.isEmpty(httpResult.data)){
                            detectorAPK(httpResult.data);
                        }else{
                            Toaster.center(SettingActivity.this,"检测新版本失败,请稍后重试！");
                        }
                    }else{
                        Toaster.center(SettingActivity.this,response.message);
                    }
                }

                @Override
                public void onFailed(HttpResponse response) {
                    Toaster.center(SettingActivity.this,response.message);

                }

                @Override
                public void onComplete() {
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                    }

                }
            });

        }else{
            Toaster.center(this,"请先设置上传地址和端口");
        }

    }

    /**
     * Runs before each download so any earlier file with that name in the app's external Download
     * folder is gone; a failed delete is only printed.
     */
    private void deletePackage(String packageName){
        String filePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Download/" + packageName;
            if (FileUtils.isExistFile(filePath)) {
                try {
                    FileUtils.deleteFile(filePath);
                } catch (FileException e) {
                    e.printStackTrace();
                }
        }
    }
    /**
     * Fixed relative paths are appended to the base URL with no separator, so it must already end
     * in one for both paths to resolve. Detect fetches the version file and reports a
     * LastVersionInfo; an update is offered only when that version is newer than the running app.
     */
    public void detectorAPK(String url){
        Detect.start(url+"HdtyAppStore/Android/XLPC/XLPC.txt","1.0", new OnDetectListener() {
            @Override
            public void onSuccess(final LastVersionInfo lastVersionInfo) {
                String curVersion = MyApp.getVersion();
                // cmpVersions above 0 means the server's version is newer; an equal or older
                // version only shows the up-to-date toast.
                if(StrUtils.cmpVersions(lastVersionInfo.version,curVersion)>0){
                    MsgBox.info(SettingActivity.this, lastVersionInfo.note, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The old file is deleted under lastVersionInfo.appName, while the
                            // download always fetches XLPC.apk from the base URL.
                            deletePackage(lastVersionInfo.appName);
                            DownloadUtils.builder()
                                    .setUri(url + "HdtyAppStore/Android/XLPC/XLPC.apk")
                                    .showNotification("Android App", "正在下载安装包...")
                                    .build()
                                    .startDownload();
                        }
                    });
                }else{
                    Toaster.center(SettingActivity.this,"当前已是最新版本");
                }

            }

            @Override
            public void onFailed(HttpRequestException x) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Edits how many days data is kept locally: the dialog pre-fills the stored value, takes up to
     * four digits and saves only values from 7 to 180.
     */
    private void setClearInterval(){
        View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
        final EditText text = view.findViewById(R.id.edit_text);
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setText(String.valueOf(PrefUtils.getInt(MyConstant.PREFNAME, "data_time")));
        showDialog(R.string.lab_setting_data_time, view,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(StrUtils.isEmpty(text.getText().toString().trim())) {
                            Toaster.error(SettingActivity.this,"请输入数据保留本地时间");
                            // Passing false keeps the dialog open so the input can be corrected;
                            // every confirm handler below follows the same pattern.
                            controlDialog(dialog, false);
                        } else {
                            int interval= Integer.parseInt(text.getText().toString().trim());
                            // For example 5 gets the minimum message and 200 the maximum one,
                            // while 30 is saved and shown as 30 days.
                            if(interval < 7){
                                Toaster.error(SettingActivity.this,"数据保留本地时间不得小于7天");
                                controlDialog(dialog, false);
                            }else if(interval > 180){
                                Toaster.error(SettingActivity.this,"数据保留本地时间不得大于180天");
                                controlDialog(dialog, false);
                            }else{
                                if (PrefUtils.set(MyConstant.PREFNAME, "data_time", interval)) {
                                    // The label is re-read from preferences, so it shows what was
                                    // actually stored.
                                    tvClearDataTime.setText(PrefUtils.getInt(
                                            MyConstant.PREFNAME, "data_time")
                                            + "天");
                                } else {
                                    Toaster.error(SettingActivity.this, "设置失败");
                                }
                                controlDialog(dialog, true);
                            }
                        }
                    }
                });
    }
    //自动上传间隔
    private void setUploadInterval() {
        // Edits the auto-upload interval in minutes: the dialog shows the stored value divided by
        // 60 and saves the entered minutes times 60, and four digits cap input at 9999 minutes.
        View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
        final EditText text = view.findViewById(R.id.edit_text);
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setText(String.valueOf(PrefUtils.getInt(MyConstant.PREFNAME, "upload_interval") / 60));
        showDialog(R.string.lab_setting_upload_interval, view,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(StrUtils.isEmpty(text.getText().toString())) {
                            Toaster.error(SettingActivity.this,"请输入自动上传时间间隔");
                            controlDialog(dialog, false);
                        } else {
                            int interval= Integer.parseInt(text.getText().toString().trim());
                            // Only exactly 0 is rejected here; entering 5 stores 300 and the label
                            // shows 5 minutes.
                            if(interval == 0){
                                Toaster.error(SettingActivity.this,"自动上传时间间隔不得小于1分");
                                controlDialog(dialog, false);
                            }else{
                                if (PrefUtils.set(MyConstant.PREFNAME, "upload_interval", interval*60)) {
                                    mTxtUploadInterval.setText(interval + "分");
                                } else {
                                    Toaster.error(SettingActivity.this, "设置失败");
                                }
                                controlDialog(dialog, true);
                            }
                        }
                    }
                });
    }

    /**
     * Stores the port as text of up to eight digits; it is checked only for being non-blank, not
     * for a port range, and goes unchanged into the activation and upgrade URLs.
     */
    private void setUploadPort() {
        View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
        final EditText text = view.findViewById(R.id.edit_text);
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setText(PrefUtils.getString(MyConstant.PREFNAME, "upload_port"));
        showDialog(R.string.lab_setting_upload_port, view,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String port = text.getText().toString();
                        if(port==null || port.trim().length()<=0) {
                            Toaster.error(SettingActivity.this,"请输入自动上传端口号");
                            controlDialog(dialog, false);
                        } else {
                            if (PrefUtils.set(MyConstant.PREFNAME, "upload_port", port)) {
                                mTxtUploadPort.setText(PrefUtils.getString(MyConstant.PREFNAME, "upload_port"));
                            } else {
                                Toaster.error(SettingActivity.this, "设置失败");
                            }
                            controlDialog(dialog, true);
                        }
                    }
                });
    }

    /**
     * Stores the IP as typed, up to 20 characters of any text; blank input is rejected, other
     * input is saved untrimmed and later placed straight into the request URLs.
     */
    private void setUploadIP() {
        View view = mInflater.inflate(R.layout.dialog_settings_edit1, null);
        final EditText text = view.findViewById(R.id.edit_text);
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        text.setText(PrefUtils.getString(MyConstant.PREFNAME, "upload_ip"));
        showDialog(R.string.lab_setting_upload_ip, view,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String ip = text.getText().toString();
                        if(ip==null || ip.trim().length()<=0) {
                            Toaster.error(SettingActivity.this,"请输入自动上传IP地址");
                            controlDialog(dialog, false);
                        } else {
                            if (PrefUtils.set(MyConstant.PREFNAME, "upload_ip", ip)) {
                                mTxtUploadIp.setText(PrefUtils.getString(MyConstant.PREFNAME, "upload_ip"));
                            } else {
                                Toaster.error(SettingActivity.this, "设置失败");
                            }
                            controlDialog(dialog, true);
                        }
                    }
                });
    }

    /**
     * Builds the edit dialog shared by the four settings rows: the given view fills it with no
     * padding, cancel always closes it, and the confirm button runs the caller's checker.
     */
    private void showDialog(int titleId, View view, DialogInterface.OnClickListener buttonListener){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(titleId);
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel passes true so a dialog that an earlier rejected confirm held open can
                // still close.
                controlDialog(dialog, true);
            }
        });

        alertDialog.setButton2("确定", buttonListener);
        alertDialog.show();

    }
    /* 控制dialog是否关闭 */
    private void controlDialog(DialogInterface dialogInterface, boolean param) {
        // Writes, by reflection, the private mShowing field declared on the superclass of the
        // dialog's class; confirm handlers pass false after rejecting input and true after saving.
        // If the field cannot be found or set, the exception is only printed and the dialog closes
        // after each button press as usual.
        try {
            Field field = dialogInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, param);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
