/*
 * Static helpers that read the app's packaged resources through AppUtils.getAppContext(): copying
 * one assets file into a directory on disk, and looking up a string or drawable by resource ID.
 * The copy checks its arguments, creates the directory if it is missing, then streams the file in
 * 1 KB chunks, turning an IOException into FileException.
 */
package com.galnelia.util;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***************
 * 资源工具类
 */
public class ResUtils {

    /*******************
     * 从Assets目录中复制文件到目标目录, 使用方法如下:
     * try{
     *     ResUtils.copyAssets("copy.apk", "/mnt/sdcard/downs/");
     * }catch (FileException e){
     *
     * }catch (Exception e){
     *
     * }
     * @param assetFileName: assets下的文件名{copy.apk}
     * @param destDir: 目标目录名(/mnt/sdcard/downs/), 若为null或空则抛出FileException
     */
    public static void copyAssets(String assetFileName, String destDir) throws FileException {

        if (StrUtils.isEmpty(assetFileName) || StrUtils.isEmpty(destDir)){
            throw new FileException("文件名或目标目录为空");
        }

        //若目标路径不是以'/'结尾, 则手动添加'/', 便于之后的文件名连接
        if (!destDir.endsWith(File.separator)){
            // Example: "/mnt/sdcard/downs" becomes "/mnt/sdcard/downs/", so the target is
            // "/mnt/sdcard/downs/copy.apk".
            destDir += File.separator;
        }

        if (!FileUtils.isExistPath(destDir)){
            if (!FileUtils.createDir(destDir)){
                throw new FileException("创建目录：" + destDir + "失败");
            }
        }

        byte[] buffer = new byte[1024];
        int len;
        try (InputStream in = AppUtils.getAppContext().getAssets().open(assetFileName);
             OutputStream out = new FileOutputStream(destDir + assetFileName)) {

            // read returns -1 at end of stream; writing only len bytes keeps a short last chunk
            // from carrying stale buffer bytes.
            while ((len = in.read(buffer)) > 0){
                out.write(buffer, 0, len);
            }

            out.flush();
        }catch (IOException x){
            // The original IOException stays attached as the cause.
            throw new FileException(x.getMessage(), x);
        }
    }

    /*****************
     * 获取String资源的内容值
     * @param strRes: R.string下整型字段
     * @return : 返回字段对应的String的内容值
     */
    public static String getStrings(int strRes){
        return AppUtils.getAppContext().getResources().getString(strRes);
    }

    /****************
     * 获取Drawable资源
     * @param drawableRes: R.drawable下的整形字段
     * @return: 返回字段对应的Drawable对象
     */
    public static Drawable getDrawable(int drawableRes){
        return AppUtils.getAppContext().getResources().getDrawable(drawableRes);
    }
}
