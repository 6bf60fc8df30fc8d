/*
 * Static helpers that locate storage folders, test for paths, and create, read, write, copy, move,
 * delete and rename files and folders, plus start a package install. Bad input, such as an empty
 * path or a missing source, is reported by throwing FileException, while most results of the file
 * system call itself come back as a boolean. The methods build on each other: createFile,
 * writeFile and copyFile make the parent folder through createDir first, moveFile and moveFolder
 * copy and then delete, and rename can call deleteFolder to clear its target. Storage locations
 * and the install launch use the application context from AppUtils.
 */
package com.galnelia.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作相关类
 *
 */
public class FileUtils {
    /**
     * 获取外存文件目录，返回以分割符结束的目录
     *
     * @return
     */
    public static String getExFilesPath() {
        File f = AppUtils.getAppContext().getExternalFilesDir(null);
        // The result is the parent of the app's external files directory with a separator
        // appended, so for /a/b/files it gives /a/b/. When the directory is null the result is an
        // empty string, and callers must check for that before appending a file name.
        return null == f ? "" : f.getParent() + File.separator;
    }

    /**
     * 获取外存缓存目录
     *
     * @return
     */
    public static String getExCachePath() {
        File f = AppUtils.getAppContext().getExternalCacheDir();
        // Unlike getExFilesPath, this keeps the cache directory itself, so /a/b/cache gives
        // /a/b/cache/. A null directory again yields an empty string.
        return null == f ? "" : f.getPath() + File.separator;
    }

    /**
     * 获取外存根目录，返回以分割符结束的目录
     *
     * @return
     */
    public static String getExStoragePath() {
        // This is the public storage root rather than an app-specific folder, and the trailing
        // separator lets callers append a relative name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 判断指定文件是否存在
     *
     * @param filePath
     * @return
     */
    public static boolean isExistFile(String filePath) {
        // A null or empty path returns false before any File is built. Only exists() is tested, so
        // a directory path also counts as an existing file here.
        return !StrUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * 判断指定路径是否存在
     *
     * @param path
     * @return
     */
    public static boolean isExistPath(String path) {
        return !StrUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 创建指定路径的目录
     *
     * @param path
     * @return
     */
    public static boolean createDir(String path) throws FileException {
        if (StrUtils.isEmpty(path)) {
            throw new FileException("待创建目录为空");
        }
        File folder = new File(path);
        // An existing path returns true, even when it is a plain file, so repeated calls do no
        // harm. mkdirs also creates missing parents, and false means the folder could not be made.
        return folder.exists() || folder.mkdirs();
    }

    /**
     * 创建指定路径的文件
     *
     * @param filePath
     * @return
     */
    public static boolean createFile(String filePath) throws FileException {
        if (StrUtils.isEmpty(filePath)) {
            throw new FileException("待创建文件路径为空");
        }
        // 构建目录
        String destPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
        // The parent folder is everything before the last separator, so for /a/b/c.txt it is /a/b.
        // filePath must contain File.separator; with none, lastIndexOf gives -1 and substring
        // throws StringIndexOutOfBoundsException.
        if (!isExistPath(destPath)) {
            if (!createDir(destPath)) {
                throw new FileException("未能创建目录：" + destPath);
            }
        }
        // 构建文件
        File file = new File(filePath);
        try {
            // An existing file is left untouched and reported as success. createNewFile returns
            // false if the file appeared after the exists() check, and an IOException is wrapped
            // in FileException together with the path.
            return (file.exists() || file.createNewFile());
        } catch (IOException x) {
            throw new FileException("创建文件" + filePath + "时发生错误", x);
        }
    }

    /**
     * 读取指定文件的数据
     *
     * @param filePath
     * @return
     */
    public static byte[] readToBytes(String filePath) throws FileException {
        if (StrUtils.isEmpty(filePath)) {
            throw new FileException("待读取文件路径为空");
        }
        // 读取文件数据
        byte[] readData = null;
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileException("未找到文件：" + filePath);
        }
        long fileSize = file.length();
        // A zero-length file returns null rather than an empty array, so readToBase64 passes null
        // on to the encoder.
        if (fileSize <= 0) {
            return readData;
        }
        // 文件大小定义为byte数组的长度。不要超出int的边界，否则只能使用ByteArrayOutputStream导出。
        readData = new byte[(int) fileSize];
        // Try-with-resources closes the stream whether read returns or throws, and an IOException
        // is rethrown with the path in its message.
        try (FileInputStream inStream = new FileInputStream(file)) {
            inStream.read(readData);
        } catch (IOException x) {
            throw new FileException("读取文件" + filePath + "时发生错误", x);
        }
        return readData;
    }

    /**
     * 以Base64方式读取指定文件的数据
     *
     * @param filePath
     * @return
     */
    public static String readToBase64(String filePath) throws FileException {
        if (StrUtils.isEmpty(filePath)) {
            throw new FileException("待读取文件路径为空");
        }
        if (!isExistFile(filePath)) {
            throw new FileException("未找到文件：" + filePath);
        }
        byte[] data = readToBytes(filePath);
        // The existence check above makes a missing file fail here, before readToBytes runs its
        // own checks.
        return Base64Utils.encodeBytes(data);
    }

    /**
     * 写入数据至指定文件
     *
     * @param data     待写入的数据
     * @param filePath 写入的文件路径
     */
    public static void writeFile(byte[] data, String filePath) throws FileException {
        // Null or zero-length data is rejected, so this method cannot produce an empty file;
        // createFile does that.
        if (data == null || data.length <= 0) {
            throw new FileException("待写入数据为空");
        }
        if (StrUtils.isEmpty(filePath)) {
            throw new FileException("写入文件路径为空");
        }
        // createDir already returns true for an existing folder, so no separate existence check is
        // needed. As in createFile, the path must contain a separator or substring throws.
        String saveAsPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
        if (!createDir(saveAsPath)) {
            throw new FileException("未能创建目录：" + saveAsPath);
        }

        File file = new File(filePath);
        // FileOutputStream opened without append truncates an existing file, so its previous
        // contents are replaced entirely.
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            outStream.write(data);
            outStream.flush();
        } catch (IOException x) {
            throw new FileException("向文件" + filePath + "中写入数据时发生错误", x);
        }
    }

    /**
     * 拷贝文件
     *
     * @param srcFilePath  原文件路径
     * @param destFilePath 拷贝目标文件路径
     */
    public static void copyFile(String srcFilePath, String destFilePath) throws FileException {
        if (StrUtils.isEmpty(srcFilePath) || StrUtils.isEmpty(destFilePath)) {
            throw new FileException("源文件路径或目标文件路径为空");
        }
        if (!isExistFile(srcFilePath)) {
            throw new FileException("未找到文件：" + srcFilePath);
        }
        // 创建目标文件
        String destPath = destFilePath.substring(0, destFilePath.lastIndexOf(File.separator));
        if (!isExistPath(destPath)) {
            if (!createDir(destPath)) {
                throw new FileException("未能创建目录：" + destPath);
            }
        }
        // 开始拷贝
        byte[] buffer = new byte[1024];
        // Both streams are opened in one try so each is closed on exit. An existing destination
        // file is truncated and overwritten.
        try (InputStream inStream = new FileInputStream(srcFilePath);
             FileOutputStream outStream = new FileOutputStream(destFilePath)) {
            int byteRead;
            // read returns how many bytes it actually filled, and only that many are written. For
            // a 2500-byte file the loop writes 1024, 1024 and then 452 bytes, and it stops when
            // read returns -1.
            while ((byteRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, byteRead);
            }
            outStream.flush();
        } catch (IOException x) {
            throw new FileException(String.format("将文件%s复制到%s时发生错误", srcFilePath, destFilePath), x);
        }
    }

    /**
     * 拷贝文件夹
     *
     * @param srcFolderPath  源文件夹路径
     * @param destFolderPath 目标文件夹路径
     */
    public static void copyFolder(String srcFolderPath, String destFolderPath) throws FileException {
        if (StrUtils.isEmpty(srcFolderPath) || StrUtils.isEmpty(destFolderPath)) {
            throw new FileException("源文件夹路径或目标文件夹路径为空");
        }
        File srcFolder = new File(srcFolderPath);
        if (!srcFolder.exists()) {
            throw new FileException("未找到目录：" + srcFolderPath);
        }
        // 创建目录
        File destFolder = new File(destFolderPath);
        // Only the top destination folder is created here; nested destination folders are made by
        // the recursive calls below.
        if (!destFolder.exists()) {
            if (!destFolder.mkdirs()) {
                throw new FileException("未能创建目录：" + destFolderPath);
            }
        }
        String[] fileNames = srcFolder.list();
        File tempFile;
        for (String fileName : fileNames) {
            // The child path avoids a doubled separator when the source already ends with one, so
            // /a/ plus x gives /a/x.
            if (srcFolderPath.endsWith(File.separator)) {
                tempFile = new File(srcFolderPath + fileName);
            } else {
                tempFile = new File(srcFolderPath + File.separator + fileName);
            }
            // Files are copied with copyFile and subfolders by recursion; entries that are neither
            // are skipped. A FileException from any child stops the walk and leaves a partial copy
            // behind.
            if (tempFile.isFile()) {
                // 拷贝文件
                copyFile(srcFolderPath + File.separator + fileName, destFolderPath + File.separator + fileName);
            } else if (tempFile.isDirectory()) {
                // 拷贝子目录
                copyFolder(srcFolderPath + File.separator + fileName, destFolderPath + File.separator + fileName);
            }
        }
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     * @return
     */
    public static boolean deleteFile(String filePath) throws FileException {
        // This check trims the path first, so a path made only of spaces is also rejected.
        if (filePath == null || filePath.trim().length() <= 0) {
            throw new FileException("文件路径为空");
        }
        File file = new File(filePath);
        // A path that does not exist counts as deleted and returns true. File.delete removes a
        // directory only when it is empty.
        return (!file.exists() || file.delete());
    }

    /**
     * 删除文件夹
     *
     * @param folderPath
     * @return
     */
    public static boolean deleteFolder(String folderPath) throws FileException {
        if (StrUtils.isEmpty(folderPath)) {
            throw new FileException("文件夹路径为空");
        }
        File folder = new File(folderPath);
        // A missing path counts as already deleted, and a plain file is removed directly, so this
        // method also accepts file paths.
        if (!folder.exists()) {
            return true;
        } else if (!folder.isDirectory()) {
            return folder.delete();
        }

        String[] tempList = folder.list();// 获取当前目录下所有文件及子目录
        File tempFile;
        for (String fileName : tempList) {
            tempFile = new File(folderPath + File.separator + fileName);
            // A subdirectory is emptied and removed by the recursive call before the loop tries to
            // delete the entry itself.
            if (tempFile.isDirectory()) {
                deleteFolder(folderPath + File.separator + fileName);// 先删除文件夹里面的文件
            }
            // 子文件夹已被递归删除时无需再次删除
            if (tempFile.exists() && !tempFile.delete()) {
                // The first entry that cannot be deleted ends the loop; the folder is then not
                // empty, so the final delete returns false.
                break;//未能删除子文件夹
            }
        }
        return folder.delete();// 删除空文件夹
    }

    /**
     * 移动文件
     *
     * @param srcFilePath  源文件路径
     * @param destFilePath 目标文件路径
     * @return
     */
    public static boolean moveFile(String srcFilePath, String destFilePath) throws FileException {
        // The copy runs first and throws on failure, so the source is deleted only after a
        // complete copy. The returned value reports only the deletion of the source.
        copyFile(srcFilePath, destFilePath);
        return deleteFile(srcFilePath);
    }

    /**
     * 移动文件夹
     *
     * @param srcFolderPath
     * @param destFolderPath
     * @return
     */
    public static boolean moveFolder(String srcFolderPath, String destFolderPath) throws FileException {
        // This follows the same order as moveFile: the whole tree is copied before deleteFolder
        // removes the source.
        copyFolder(srcFolderPath, destFolderPath);
        return deleteFolder(srcFolderPath);
    }

    /**
     * 重命名文件或文件夹
     *
     * @param oldName
     * @param newName
     * @param isOverwrite 文件重名时是否允许覆盖
     * @return
     */
    public static boolean rename(String oldName, String newName, boolean isOverwrite) throws FileException {
        if (StrUtils.isEmpty(oldName) || StrUtils.isEmpty(newName)) {
            throw new FileException("文件或文件夹名称为空");
        }
        File oldFile = new File(oldName);
        if (!oldFile.exists()) {
            throw new FileException("未找到文件或文件夹：" + oldFile);
        }
        File newFile = new File(newName);
        // With overwrite set, an existing target is removed first, by delete for a file or by
        // deleteFolder for a folder, and the result of that removal is not checked. Without
        // overwrite, renameTo meets the existing target as it is.
        if (newFile.exists() && isOverwrite) {
            if (newFile.isFile()) {
                newFile.delete();
            } else {
                deleteFolder(newName);
            }
        }
        // renameTo reports failure through its boolean rather than by throwing, and that boolean
        // is returned as is.
        return oldFile.renameTo(newFile);
    }

    /**
     * 获取指定文件的大小
     *
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) throws FileException {
        if (StrUtils.isEmpty(filePath)) {
            throw new FileException("文件路径为空");
        }
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileException("未找到文件：" + filePath);
        }
        // A missing path throws rather than returning 0, so a result of 0 means an existing empty
        // file.
        return file.length();
    }

    /**
     * 安装APK安装文件
     *
     * @param fileName
     */
    public static void installAPK(String fileName) throws FileException {
        if (!isExistFile(fileName)) {
            throw new FileException("未找到文件：" + fileName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + fileName);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from the application context, which
        // has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getAppContext().startActivity(intent);
    }
}
