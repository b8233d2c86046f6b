/*
 * Static file helpers that share no state: deleting, looking up extensions and MIME types, closing
 * streams and cursors quietly, copying, renaming to a free name, creating directories and checking
 * that paths exist. copyFile relies on closeQuietly to release the raw streams when copying fails.
 * getMimeType builds on getFileExtension.
 */
package com.iflytek.common.util;

import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.iflytek.utility.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 关于文件操作的一个辅助类
 *
 */
public final class FileUtils2 {

    /**
     * 如果文件存在就删除
     * @param path
     */
    public static final void deleteFile(String path){
        // Empty or null paths are ignored, and the result of delete is discarded, so callers
        // cannot tell whether the removal worked.
        if (StringUtils.isNotEmpty(path)) {
            File f =new File(path);
            if(f.exists()){
                f.delete();
            }
        }
    }

    /**
     * 得到文件的后缀名
     *
     * @param fileName
     * @return String
     */
    public static String getFileExtension(String fileName) {
        String extension = "";
        if (fileName == null) {
            return extension;
        } else {
            // Only the text after the last dot is taken, without the dot: "a.tar.gz" gives "gz",
            // "name." gives "" and "noext" gives "".
            int index = fileName.lastIndexOf(".");
            if (index == -1) {
                return extension;
            } else {
                extension = fileName.substring(index + 1);
            }
        }
        return extension;
    }

    /**
     * 获取url的后缀名（含"."），如.docx,.png,.jpg等
     */
    public static String getUrlExtension(String url) {
        // Unlike getFileExtension, this keeps the dot and returns null, not "", when there is no
        // extension.
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            int pos1 = url.lastIndexOf("?");
            if (pos1>0) {
                url = url.substring(0, pos1);
            }
            int index = url.lastIndexOf(".");
            if (index > 0 && index > url.lastIndexOf("/")) {
                result = url.substring(index);
            }
        }
        return result;
    }

    public static String getMimeType(File file) {
        String extension = getFileExtension(file.getName());
        // MimeTypeMap returns null for an extension it does not know, including the empty one.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Closes the given input stream, ignoring any exceptions.
     *
     * @param in
     */
    public static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given output stream, ignoring any exceptions.
     *
     * @param out
     */
    public static void closeQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given Closeable object, ignoring any exceptions.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given cursor, ignoring any exceptions.
     *
     * @param cursor
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实现文件copy.
     *
     * @param fromFile
     *        原始文件
     * @param toFile
     *        输出文件
     * @return 是否执行成功
     */
    public static final boolean copyFile(File fromFile, File toFile) {
        boolean isSuccess = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            InputStream is = new BufferedInputStream(in);

            out = new FileOutputStream(toFile);
            OutputStream bs = new BufferedOutputStream(out);

            // Data moves in 5 KB chunks until read returns -1.
            byte[] temp = new byte[5 * 1024];
            int length = 0;
            while ((length = is.read(temp)) != -1) {
                bs.write(temp, 0, length);
            }

            bs.flush();
            // On success every stream is closed here. The finally block then closes in and out
            // again, which has no further effect on file streams.
            is.close();
            bs.close();
            out.close();
            in.close();
        }
        catch (IOException e) {
            // An IOException, such as a missing source file, returns false. The buffered wrappers
            // are not flushed in that case, so a partly written toFile can remain.
            e.printStackTrace();
            isSuccess = false;
        }
        finally {
            closeQuietly(out);
            closeQuietly(in);
        }

        return isSuccess;
    }

    /**
     * 将文件重命名到目标路径，目标已存在时改用带时间戳的唯一名称.
     *
     * @param downlodedFile
     *        原文件
     * @param storeFilePath
     *        存储的路径
     * @param storeFileName
     *        保存的文件名称
     * @return 重命名成功返回新文件，否则返回原文件
     */
    public static File renameToUnique(
            File downlodedFile, String storeFilePath, String storeFileName) {
        String dstPathName = storeFilePath + File.separator + storeFileName;
        // A missing source, or a target equal to the source's absolute path, leaves the file where
        // it is.
        if (!downlodedFile.exists() || TextUtils.isEmpty(dstPathName) || dstPathName.equals(downlodedFile.getAbsolutePath())) {
            return downlodedFile;
        }

        File newFile = new File(dstPathName);

        // Each retry prefixes the current time in milliseconds, e.g. "a.apk" becomes
        // "<millis>a.apk". Within one millisecond the same name is tried again until the clock
        // moves on.
        while (newFile.exists()) {
            // 给出不存在的文件名
            newFile = new File(storeFilePath, System.currentTimeMillis() + storeFileName);
        }

        // 重命名
        boolean isSuccess = downlodedFile.renameTo(newFile);
        // renameTo can fail, for example across file systems. The original file is then returned,
        // so callers can compare the result with the file they passed in.
        if (!isSuccess) {
            newFile = downlodedFile;
        }
        return newFile;
    }

    /**
     * 确保存在目录（如果不存在，则创建目录）.
     *
     * @param dirPath
     *        保存的路径
     */
    public static boolean ensureDirectory(String dirPath) {
        boolean isSuccess = true;

        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            // A regular file at this path is deleted so that a directory can take its place.
            if (dir.isFile()) {
                dir.delete();
            }
            // mkdirs returns false when the directory already exists, so the isDirectory check
            // also counts a directory created in the meantime as success.
            isSuccess = dir.mkdirs() || dir.isDirectory();
        }
        return isSuccess;
    }
    
    /**
     * 检查path集合对应的文件是否都存在
     * @param pathList
     * @return boolean
     * @see
     */
    public static final boolean allFilesExist(List<String> pathList) {
        // A null or empty list yields false. Blank entries are skipped, so a list of only blank
        // paths yields true. The first missing file ends the loop with false.
        if (!ArrayUtil.isEmpty(pathList)) {
            for (String path : pathList) {
                if (!TextUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (!f.exists()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
}
