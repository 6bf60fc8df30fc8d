/*
 * Reads device, telephony, network, storage and display facts. Every method except getDeviceModel,
 * getManufacturer, hasExStorage and getAndroidVersion gets its context from
 * AppUtils.getAppContext, so AppUtils must hold a context before those are called, or a
 * NullPointerException follows. Telephony state codes are mapped to fixed text labels, while the
 * network type is returned as the raw ConnectivityManager type or -1.
 */
package com.galnelia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 
 * 类名称：DeviceUtils
 */
public class DeviceUtils {
	
	/**
	 * 获取硬件序列号
	 * @return 设备唯一序列号
	 */
	@SuppressLint("HardwareIds")
	public static String getDeviceId() {
		TelephonyManager tm = 
				(TelephonyManager)AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission, and the platform may return null when no identifier is
		// available.
		return tm.getDeviceId();
	}
	
	/**
	 * 获取设备型号
	 * @return 去除空白字符后的型号
	 */
	public static String getDeviceModel() {
		String deviceModel = Build.MODEL;
		if (deviceModel != null) {
			// The regex \\s* removes every whitespace run, so a model such as "AB 12 C" becomes
			// "AB12C"; a null model becomes an empty string.
			deviceModel = deviceModel.trim().replaceAll("\\s*", "");
		} else {
			deviceModel = "";
		}
		return deviceModel;
	}
	
	/**
	 * 获取设备制造商
	 * @return 制造商名称
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获取当前网络类型
	 * @return 0：mobile；1：wifi；-1：无网络
	 */
	public static int getCurrentNetType() {
		ConnectivityManager connManager = 
				(ConnectivityManager) AppUtils.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// The documented 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; any other
		// active type is returned as its own constant.
		return info == null ? -1 : info.getType();
	}
	
	/**
	 * 获取手机类型
	 * @return GSM、CDMA、无信号
	 */
	public static String getPhoneType() {
		TelephonyManager tm = 
				(TelephonyManager)AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String phoneType = "";
		switch (tm.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_GSM:
				phoneType = "GSM";
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				phoneType = "CDMA";
				break;
			// Any other phone type, such as PHONE_TYPE_NONE or PHONE_TYPE_SIP, gets the no-signal
			// label.
			default:
				phoneType = "无信号";
				break;		
		}
		return phoneType;
	}
	
	/**
	 * 获取SIM卡状态
	 * @return
	 */
	public static String getSIMStatus() {
		TelephonyManager tm = 
				(TelephonyManager)AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String simState = "";
		switch (tm.getSimState()) {
			case TelephonyManager.SIM_STATE_UNKNOWN:
				simState = "未知SIM卡";
				break;
			case TelephonyManager.SIM_STATE_ABSENT:
				simState = "未插卡";
				break;
			// The network-locked, PIN and PUK states share one locked label.
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				simState = "SIM卡已锁定";
				break;
			case TelephonyManager.SIM_STATE_READY:
				simState = "SIM卡已就绪";
				break;
			default:
				simState = "未知";
				break;		
		}
		return simState;
	}
	
	/**
	 * 获取SIM卡序列号
	 * @return SIM卡序列号，无可用SIM卡时为空字符串
	 */
	@SuppressLint("HardwareIds")
	public static String getSIMSerialNumber() {
		String serialNumber = "";
		TelephonyManager tm = 
				(TelephonyManager)AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		int iResult = tm.getSimState();
		// Relies on the platform order PIN_REQUIRED (2), PUK_REQUIRED (3), NETWORK_LOCKED (4) and
		// READY (5), so only those four states read the serial; an unknown (0) or absent (1) SIM
		// keeps the empty string.
		if (iResult >= TelephonyManager.SIM_STATE_PIN_REQUIRED && iResult <= TelephonyManager.SIM_STATE_READY) {
			serialNumber = tm.getSimSerialNumber();
		}
		return serialNumber;
	}
	
	/**
	 * 内存卡是否插入
	 * @return 内存卡插入true,否则false
	 */
	public static boolean hasExStorage() {
		// True only for MEDIA_MOUNTED; a read-only mount counts as not inserted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * 获取Android系统版本
	 * @return 例如：系统版本5.1.1
	 */
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取屏幕高度
	 * @return 单位：像素
	 */
	public static int getScreenHeight() {
		// Pixel size from the application's display metrics, which follows the current
		// orientation.
		return AppUtils.getAppContext().getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * 获取屏幕宽度
	 * @return 单位：像素
	 */
	public static int getScreenWidth() {
		return AppUtils.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}
}
