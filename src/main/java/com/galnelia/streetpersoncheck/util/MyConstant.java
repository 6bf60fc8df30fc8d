/*
 * Shared constants: a log tag, a preferences name, the package name, intent action and broadcast
 * strings, and a working folder path.
 */
package com.galnelia.streetpersoncheck.util;

import android.os.Environment;

import java.io.File;

/**
 *
 * 类名称：MyConstant
 */
public class MyConstant {
    public final static String LOG_TAG = "HDXLPC";
    public final static String PREFNAME = "HdxlpcPref";
    public final static String App_PackageName = "com.galnelia.streetpersoncheck";
    public final static String ACTION_CVR = "com.hdty.action.CVR";
    public static final String BC_CVR = "com.galnelia.broadcast.idcard.hy";
    public static final String BC_CVR1 = "COM.HDTY.BC.CVR";
    public static final String ACTION_CHECK_PERSON = "com.hdty.action.personcheck";
    /**
     * Built once when the class loads, from the external storage root plus a hidden subfolder; the
     * trailing separator lets a file name be appended directly.
     */
    public static final String APP_PATH = Environment.getExternalStorageDirectory()
    + File.separator + ".HDXLPC/Temp/Ptoho/";

}
