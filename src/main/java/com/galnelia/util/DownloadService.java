/*
 * Hands one download to the system DownloadManager and reacts when it finishes. onCreate gets the
 * manager and registers for the download-complete broadcast. onStartCommand reads the uri,
 * subPath, title, description and showNotification extras, enqueues the request and narrows the
 * shared query to the new download id. When a completion broadcast arrives, the receiver looks up
 * the stored id's status and installs the file through FileUtils if it succeeded and subPath ends
 * in .apk. It then stops the service, and onDestroy unregisters the receiver.
 */
package com.galnelia.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

/**
 * 
 * 类名称：DownloadService
 */
public class DownloadService extends Service {
	private Context mContext;
	private String mUri, mSubPath, mTitle, mDescription;
	private boolean mShowNotification;
	private DownloadManager mDownloadManager;
	private DownloadManager.Query mDownloadManagerQuery;
	
	/**
	 * The broadcast's own download id is not read; the status comes from the stored query, so it
	 * reflects this service's latest enqueued download.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int iResult = queryDownloadStatus();
			if (iResult == DownloadManager.STATUS_SUCCESSFUL) {
				if (!StrUtils.isEmpty(mSubPath)) {
					// The check is case-insensitive, so ".APK" also triggers the install.
					if (mSubPath.toLowerCase().endsWith(".apk")) {
						installApk();
					}
				}
			}
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		mDownloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		mDownloadManagerQuery = new DownloadManager.Query();
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//被系统重启时没有下载任务
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Assumes the start intent carries extras; DownloadUtils.startDownload always puts all
		// five of these.
		mUri = intent.getExtras().getString("uri");
		mSubPath = intent.getExtras().getString("subPath");
		mTitle = intent.getExtras().getString("title");
		mDescription = intent.getExtras().getString("description");
		mShowNotification = intent.getExtras().getBoolean("showNotification");
		long id = startDownload();
		mDownloadManagerQuery.setFilterById(id);	//开始执行下载任务后设置查询条件
		// Returns the default start mode, so a service killed by the system may be restarted with
		// a null intent, which the branch above handles.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	private long startDownload() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUri));
		// The file is saved in the app-specific external Downloads folder under subPath;
		// installApk rebuilds the same location.
		request.setDestinationInExternalFilesDir(
				this, Environment.DIRECTORY_DOWNLOADS, mSubPath);
		if (!StrUtils.isEmpty(mTitle)) {
	        request.setTitle(mTitle);
		}
		if (!StrUtils.isEmpty(mDescription)) {
	        request.setDescription(mDescription);
		}
		if (mShowNotification) {
	        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		} else {
	        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		}
		return mDownloadManager.enqueue(request);
	}
	
	private int queryDownloadStatus() {
		Cursor cursor = mDownloadManager.query(mDownloadManagerQuery);
		try {
			// -1 means the manager has no row for the id; it never equals STATUS_SUCCESSFUL, so
			// nothing is installed.
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			} else {
				return -1;
			}
		} finally {
			cursor.close();
		}
	}
	
	private void installApk() {
		// Joins FileUtils.getExFilesPath() with files/Download/ and subPath to match the
		// destination set in startDownload.
		String strApkPathName = String.format("%sfiles/Download/%s", 
				FileUtils.getExFilesPath(), mSubPath);
		try {
			FileUtils.installAPK(strApkPathName);
		} catch (FileException e) {
			e.printStackTrace();
		}
	}
}
