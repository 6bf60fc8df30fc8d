/*
 * Wraps named SharedPreferences files with typed setters and getters, each keyed by a file name
 * without extension. Whether a file exists is decided by looking for name.json or name.xml in the
 * app's shared_prefs folder on disk. Setters first create a missing file through create, which
 * seeds it with version keys from AppUtils, and then write with a synchronous commit. Getters
 * never create a file and return an empty or zero default when the file or key is absent.
 */
package com.galnelia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享参数类
 *
 */
public class PrefUtils {
    /**
     * 判断指定的共享参数文件是否存在
     *
     * @param name 文件名，不含扩展名
     * @return
     */
    public static boolean isExist(String name) {
        // 尝试json、xml文件
        String path = AppUtils.getAppContext().getFilesDir().getParent() + "/shared_prefs/";
        // The shared_prefs folder is the sibling of the files directory, so a files directory of
        // /d/app/files gives /d/app/shared_prefs/. A .json file is checked first, then a .xml
        // file.
        String fileName = String.format("%s%s.json", path, name);
        if (FileUtils.isExistFile(fileName)) {
            return true;
        } else {
            fileName = String.format("%s%s.xml", path, name);
            return FileUtils.isExistFile(fileName);
        }
    }

    /**
     * 创建共享参数文件
     *
     * @param name 文件名，不含扩展名
     * @return
     */
    public static boolean create(String name) {
        boolean result = false;
        if (!StrUtils.isEmpty(name)) {
            // An existing file counts as success and is not seeded again, so its stored version
            // keys keep their first values.
            if (isExist(name)) {
                result = true;
            } else {
                // The commit below is what writes the file to disk; after it, isExist finds the
                // .xml file and returns true.
                SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // 保存版本信息
                editor.putString("versionName", AppUtils.getVersionName());
                editor.putInt("versionCode", AppUtils.getVersionCode());
                editor.putString("lastVersionName", AppUtils.getVersionName());
                // 提交修改
                result = editor.commit();
            }
        }
        return result;
    }

    /**
     * 删除指定的共享参数文件
     *
     * @param name
     */
    public static void remove(String name) throws FileException {
        // This uses the same path rule as isExist. Only one file is removed, the .json one if
        // present, otherwise the .xml one, and a missing file does nothing.
        String path = AppUtils.getAppContext().getFilesDir().getParent() + "/shared_prefs/";
        String fileName = String.format("%s%s.json", path, name);
        if (FileUtils.isExistFile(fileName)) {
            FileUtils.deleteFile(fileName);
        } else {
            fileName = String.format("%s%s.xml", path, name);
            if (FileUtils.isExistFile(fileName)) {
                // The open preferences keep their keys in memory; clear them so a later set doesn't write them back.
                AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
                // The boolean from deleteFile is not passed back to the caller.
                FileUtils.deleteFile(fileName);
            }
        }
    }

    /**
     * 参数保存--String
     *
     * @param name  文件名，不含扩展名
     * @param key   键
     * @param value 值
     */
    public static boolean set(String name, String key, String value) {
        boolean result = false;
        // isExist runs before create so an existing file is reused. On a fresh name, create writes
        // the three version keys and this commit adds the value, so set("cfg", "k", "v") leaves
        // four keys.
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key) && (isExist(name) || create(name))) {
            SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // A null value is accepted; SharedPreferences treats putString with null like removing
            // the key.
            editor.putString(key, value);
            // commit writes synchronously and returns whether the write reached storage, and that
            // becomes the result.
            result = editor.commit();
        }
        return result;
    }

    /**
     * 参数保存--boolean
     *
     * @param name  文件名，不含扩展名
     * @param key   键
     * @param value 值
     */
    public static boolean set(String name, String key, boolean value) {
        boolean result = false;
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key) && (isExist(name) || create(name))) {
            SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 参数保存--int
     *
     * @param name  文件名，不含扩展名
     * @param key   键
     * @param value 值
     */
    public static boolean set(String name, String key, int value) {
        boolean result = false;
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key) && (isExist(name) || create(name))) {
            SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 参数保存--long
     *
     * @param name  文件名，不含扩展名
     * @param key   键
     * @param value 值
     */
    public static boolean set(String name, String key, long value) {
        boolean result = false;
        // The value is stored with putLong, so it must be read back with getLong; reading the same
        // key with getInt throws ClassCastException.
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key) && (isExist(name) || create(name))) {
            SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 参数保存--float
     *
     * @param name  文件名，不含扩展名
     * @param key   键
     * @param value 值
     */
    public static boolean set(String name, String key, float value) {
        boolean result = false;
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key) && (isExist(name) || create(name))) {
            SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * 参数读取--String
     *
     * @param name 文件名，不含扩展名
     * @param key  键
     */
    public static String getString(String name, String key) {
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key)) {
            // A missing file returns an empty string without creating the file, the same value as
            // for a missing key.
            if (!isExist(name)) {
                return "";
            } else {
                SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                // A key stored with another type makes getString throw ClassCastException instead
                // of returning the default.
                return sp.getString(key, "");
            }
        } else {
            return "";
        }
    }

    /**
     * 参数读取--boolean
     *
     * @param name 文件名，不含扩展名
     * @param key  键
     */
    public static boolean getBoolean(String name, String key) {
        boolean result = false;
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key)) {
            // A missing file and a missing key both give false, so the two cases cannot be told
            // apart.
            if (isExist(name)) {
                SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                result = sp.getBoolean(key, false);
            }
        }
        return result;
    }

    /**
     * 参数读取--int
     *
     * @param name 文件名，不含扩展名
     * @param key  键
     */
    public static int getInt(String name, String key) {
        int result = 0;
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key)) {
            if (isExist(name)) {
                SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                // A result of 0 stands for an absent key, an absent file or a stored zero alike.
                result = sp.getInt(key, 0);
            }
        }
        return result;
    }

    /**
     * 参数读取--long
     *
     * @param name 文件名，不含扩展名
     * @param key  键
     */
    public static long getLong(String name, String key) {
        long result = 0;
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key)) {
            if (isExist(name)) {
                SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                result = sp.getLong(key, 0);
            }
        }
        return result;
    }

    /**
     * 参数读取--float
     *
     * @param name 文件名，不含扩展名
     * @param key  键
     */
    public static float getFloat(String name, String key) {
        float result = 0.0F;
        if (!StrUtils.isEmpty(name) && !StrUtils.isEmpty(key)) {
            if (isExist(name)) {
                SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                // The default is 0.0F, as with the other numeric getters.
                result = sp.getFloat(key, 0.0F);
            }
        }
        return result;
    }

}
