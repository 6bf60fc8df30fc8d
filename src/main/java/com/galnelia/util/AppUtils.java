/*
 * Keeps one static Context so that static helpers can reach system services and package data
 * without being passed one; the device and download utilities here get their context this way. The
 * constructor stores the Application instance as soon as it is created, and initialize can replace
 * it later. The package-name and version lookups return an empty string or 0 while no context is
 * set.
 */
package com.galnelia.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 类名称：AppUtils
 */
public class AppUtils extends Application {

	@SuppressLint("StaticFieldLeak")
	private static Context mContext;

	/**
	 * Stores the instance itself, so the context is set as soon as this Application object exists.
	 */
	public AppUtils(){
		mContext = this;
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 */
	public static void initialize(Context context) {
		// Overwrites whatever the constructor stored; passing null makes the getters below fall
		// back to their defaults.
		mContext = context;
	}

	/**
	 * 获取应用上下文
	 * @return
	 */
	public static Context getAppContext() {
		return mContext;
	}
	
	/**
	 * 获取当前应用程序包名
	 * @return
	 */
	public static String getAppPackageName() {
		if (mContext == null) {
			return "";
		} else {
			return mContext.getPackageName();
		}
	}
	
	/**
	 * 获取当前应用版本名
	 * @return
	 */
	public static String getVersionName() {
		String mVersionName = "";
		if (mContext == null) {
			return mVersionName;
		} else {
			String pkName = mContext.getPackageName();
            PackageManager pkManager = mContext.getPackageManager();
            try {
            	// Flag 0 requests no optional package details, since only the version fields are
            	// read; NameNotFoundException leaves the empty default in place.
            	PackageInfo pkInfo = pkManager.getPackageInfo(pkName, 0);
				mVersionName = pkInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
            return mVersionName;
		}
	}
	
	/**
	 * 获取当前应用版本号
	 * @return
	 */
	public static int getVersionCode() {
		int mVersionCode = 0;
		if (mContext != null) {
			String pkName = mContext.getPackageName();
            PackageManager pkManager = mContext.getPackageManager();
            try {
            	PackageInfo pkInfo = pkManager.getPackageInfo(pkName, 0);
				// Stays 0 if there is no context or the lookup fails.
				mVersionCode = pkInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mVersionCode;
	}
}
