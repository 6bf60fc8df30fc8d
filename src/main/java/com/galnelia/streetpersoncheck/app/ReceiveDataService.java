/*
 * Turns ID-card read broadcasts into stored PersonInfo rows with local copies of the photos, and
 * periodically uploads pending rows to a server set in preferences. A one-shot Timer starts each
 * upload run. If uploading is disabled or not configured, the run only schedules the next one;
 * otherwise it sends the pending rows one request at a time, each callback starting the next row,
 * and schedules the next run once the list is used up. The timer field is replaced at every
 * scheduling, and the destroyed flag stops runs after onDestroy.
 */
package com.galnelia.streetpersoncheck.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.galnelia.idcard.IDCard;
import com.galnelia.streetpersoncheck.models.HttpResult;
import com.galnelia.streetpersoncheck.models.PersonInfo;
import com.galnelia.streetpersoncheck.util.MyConstant;
import com.galnelia.util.DateUtils;
import com.galnelia.util.DeviceUtils;
import com.galnelia.util.FileException;
import com.galnelia.util.FileUtils;
import com.galnelia.util.JsonUtils;
import com.galnelia.util.PrefUtils;
import com.galnelia.util.StrUtils;
import com.galnelia.util.http.HttpRequestCallback;
import com.galnelia.util.http.HttpResponse;
import com.galnelia.util.http.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class ReceiveDataService extends Service {

    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Replaced with a new Timer each time a run is scheduled; onDestroy cancels whichever one is
     * current.
     */
    private Timer timer;
    /**
     * Volatile because onDestroy writes it on the main thread and the timer thread reads it.
     */
    private volatile boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();

        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyConstant.BC_CVR);
        myIntentFilter.addAction(MyConstant.BC_CVR1);
        registerReceiver(myBroadcastReceiver, myIntentFilter);


        timer = new Timer();//实例化Timer类
        // schedule with a delay runs the task once, so the first upload run happens one interval
        // after the service is created.
        timer.schedule(new MyTimerTask(), getUploadInterval());//毫秒
    }

    /**
     * The interval is stored in seconds: 30 gives 30000 ms, and a missing or non-positive value
     * falls back to 60, giving 60000 ms.
     */
    private long getUploadInterval() {
        int i = PrefUtils.getInt(MyConstant.PREFNAME, "upload_interval");
        if (i <= 0) {
            i = 60;
        }
        return i * 1000;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check. Adding the
     * separator stops a sibling such as "/x/app2" from matching the base "/x/app". If a path
     * cannot be resolved, the check returns false and the copy is refused.
     */
    private boolean isWithin(String path, String baseDir) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A copy is allowed only when the destination is inside APP_PATH and the source is outside
     * this app's private data directory.
     */
    private boolean isCopyAllowed(String source, String target) {
        return isWithin(target, MyConstant.APP_PATH)
                && !isWithin(source, getApplicationInfo().dataDir);
    }

    private void uploadData() {

        String upload_ip = PrefUtils.getString(MyConstant.PREFNAME, "upload_ip");
        String upload_port = PrefUtils.getString(MyConstant.PREFNAME, "upload_port");
        int upload_interval = PrefUtils.getInt(MyConstant.PREFNAME, "upload_interval");
        int currNum = 0;

        // An interval of zero or less stops uploading altogether, even though getUploadInterval
        // would fall back to 60 s; in that case the service keeps polling every 60 s without
        // sending anything.
        if (StrUtils.isEmpty(upload_ip) || StrUtils.isEmpty(upload_port) || !PrefUtils.getBoolean(MyConstant.PREFNAME, "isEnabled") || upload_interval <= 0) {
            timer = new Timer();//实例化Timer类
            timer.schedule(new MyTimerTask(), getUploadInterval());//毫秒
        } else {
            String companyid = PrefUtils.getString(MyConstant.PREFNAME, "companyid");
            // Pending rows for the current company, oldest first, are uploaded starting at index
            // 0.
            List<PersonInfo> list = DataSupport.where("isupload = ? and companyid = ? ", "0", companyid).order("addtime asc").find(PersonInfo.class);
            //需要上传的数据
            upload(list, currNum);
        }
    }

    /**
     * Uploads the row at currNum, and the request's onComplete calls this method again with
     * currNum + 1, so only one request runs at a time. When the index reaches the list size, the
     * next timer run is scheduled.
     */
    private void upload(final List<PersonInfo> list, final int currNum) {
        if (list.size() > currNum) {
            //向服务器上传数据
            final PersonInfo info = list.get(currNum);
            final String idphoto = info.getPhoto();

            String ephoto = "";
            // The photo field is replaced by the Base64 file content only in the object being
            // sent, while idphoto keeps the path so the file can be deleted later. If reading
            // fails, the path string stays in the field and is sent as is.
            if (!StrUtils.isEmpty(idphoto)) {
                try {
                    ephoto = FileUtils.readToBase64(idphoto);
                    info.setPhoto(ephoto);
                } catch (FileException e) {
                    e.printStackTrace();
                }
            }

            final String scenephoto = info.getScenephoto();
            String escenephoto = "";
            if (!StrUtils.isEmpty(scenephoto)) {
                try {
                    escenephoto = FileUtils.readToBase64(scenephoto);
                    info.setScenephoto(escenephoto);
                } catch (FileException e) {
                    e.printStackTrace();
                }
            }

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("info", JsonUtils.toJson(info));

            // The address and port are read again from preferences for every request, so a change
            // takes effect on the next row.
            String url = String.format("http://%s:%s/HdtyXlpcServer/THdInspectors/Upload", PrefUtils.getString(MyConstant.PREFNAME, "upload_ip"), PrefUtils.getString(MyConstant.PREFNAME, "upload_port"));
            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("deviceId", DeviceUtils.getDeviceId());
            HttpUtils.post(url, headMap, paramMap, new HttpRequestCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    // Only an HTTP 200 body is parsed; otherwise the row keeps isupload 0 and is
                    // picked up again by a later run.
                    if (response.code == HttpURLConnection.HTTP_OK) {
                        HttpResult result = JsonUtils.parseObject(response.data, HttpResult.class);
                        // Codes 1 and 3 both mark the row uploaded and delete its photo files;
                        // only code 1 also increments the DataNum counter.
                        if ("1".equals(result.code) || "3".equals(result.code)) {

                            //上传后删除图片
                            try {
                                FileUtils.deleteFile(idphoto);
                                FileUtils.deleteFile(scenephoto);
                            } catch (FileException e) {
                                e.printStackTrace();
                            }
                            // Clearing both photo fields keeps the saved row from holding the
                            // Base64 data or stale paths. isupload 1 leaves it out of later
                            // queries and hides the marker in the list.
                            info.setPhoto("");
                            info.setScenephoto("");
                            info.setIsupload(1);
                            info.save();

                            if ("1".equals(result.code)) {
                                long l = PrefUtils.getLong(MyConstant.PREFNAME, "DataNum");
                                l++;
                                PrefUtils.set(MyConstant.PREFNAME, "DataNum", l);
                            }
                        } else if ("2".equals(result.code)) {
                            //设为false,停止上传: 清空本批,请求结束后只等下次定时
                            PrefUtils.set(MyConstant.PREFNAME, "isEnabled", false);
                            // After the list is cleared, the next upload call finds it too short
                            // and only schedules the timer. Later runs then skip uploading because
                            // isEnabled is false.
                            list.clear();
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponse response) {
                }

                @Override
                public void onComplete() {
                    //请求结束,继续上传下一条数据
                    upload(list, currNum + 1);
                }

            });
        } else {
            // Batch finished, or the list was empty from the start: schedule the next run one
            // interval from now.
            timer = new Timer();//实例化Timer类
            timer.schedule(new MyTimerTask(), getUploadInterval());//毫秒
        }
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Cancelling from inside the task lets this run finish but ends the timer's thread;
            // each new run gets a fresh Timer.
            timer.cancel();
            //服务已停止时不再上传
            if (!destroyed) {
                uploadData();
            }
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both registered actions carry the same extras and are saved the same way.
            if (action.equals(MyConstant.BC_CVR)) {
                savePersonInfo(intent);
            } else if (action.equals(MyConstant.BC_CVR1)) {
                savePersonInfo(intent);
            }
        }

        /**
         * Builds a row from the "idcard" JSON extra; a missing or blank extra saves nothing.
         */
        private void savePersonInfo(Intent intent) {
            String json = intent.getStringExtra("idcard");
            if (json != null && json.trim().length() > 0) {
                IDCard idCard = JsonUtils.parseObject(json, IDCard.class);
                PersonInfo info = new PersonInfo();

                info.setCardid(idCard.id);
                info.setName(idCard.name);
                info.setAddress(idCard.address);
                info.setBirthday(idCard.birthday);
                info.setSex(idCard.sex);
                info.setSexcode(idCard.sexCode);
                info.setNation(idCard.nation);
                info.setNationcode(idCard.nationCode);
                info.setOrgan(idCard.organ);

                // A missing score is stored as "0".
                String checkVal = intent.getStringExtra("score");//核验值
                if (StrUtils.isEmpty(checkVal)) {
                    checkVal = "0";
                }
                info.setCheckVal(checkVal);
                // Dots are removed from the validity dates, so "aaaa.bb.cc" is stored as
                // "aaaabbcc".
                info.setStartdate(idCard.startDate.replaceAll("\\.", ""));
                info.setEnddate(idCard.endDate.replaceAll("\\.", ""));

                // The company ID stamped here is what uploadData filters on, so the row is
                // uploaded only while the same company ID is configured.
                info.setCompanyid(PrefUtils.getString(MyConstant.PREFNAME, "companyid"));
                info.setDeviceid(DeviceUtils.getDeviceId());
                info.setAddtime(DateUtils.getNowShort());
                info.setOrgid(PrefUtils.getString(MyConstant.PREFNAME, "orgid"));

                if (!StrUtils.isEmpty(idCard.photoPath)) {
                    try {
                        // The copy is named from the card ID and the current time, with suffix _1
                        // for the card photo and _2 for the scene photo, so the two files do not
                        // collide.
                        String idPhotoPath = MyConstant.APP_PATH + idCard.id + DateUtils.getNowShort() + "_1";
                        // If the copy is refused or fails, the photo field stays unset and the row
                        // is saved without it.
                        if (isCopyAllowed(idCard.photoPath, idPhotoPath)) {
                            FileUtils.copyFile(idCard.photoPath, idPhotoPath);
                            info.setPhoto(idPhotoPath);
                        }
                    } catch (FileException e) {
                        e.printStackTrace();
                    }
                }

                String photo = intent.getStringExtra("photo");//camera拍照路径
                if (!StrUtils.isEmpty(photo)) {
                    try {
                        String scenePhotoPath = MyConstant.APP_PATH + idCard.id + DateUtils.getNowShort() + "_2";
                        if (isCopyAllowed(photo, scenePhotoPath)) {
                            FileUtils.copyFile(photo, scenePhotoPath);
                            info.setScenephoto(scenePhotoPath);
                        }
                    } catch (FileException e) {
                        e.printStackTrace();
                    }
                }

                info.save();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; it offers no binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check and reset make a second onDestroy skip unregistering the receiver again.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
        // The flag is set before the timer is cancelled, so a task already queued that still fires
        // finds it true.
        destroyed = true;
        timer.cancel();
    }
}
