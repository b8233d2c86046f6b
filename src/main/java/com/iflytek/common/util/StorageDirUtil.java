/*
 * Builds fixed paths under a phoneShow folder on external storage once, when the class loads. Only
 * the crop temporary directory has a getter; rootPath is the other public value.
 */
package com.iflytek.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 描述：application中关于存储目录的设置<br>
 */
public final class StorageDirUtil {

    private static String phoneDir = ""; // 根目录
    private static String themeTmpDir = ""; // 解压的zip包存储目录
    private static String cropImgTmpDir = "";// 创建裁剪后图片临时存储目录
    private static String dbDir = ""; // 数据库存储的目录
    private static String phoneInfoDir = "";// 信息
    private static String themeListDir ="";// 皮肤列表
    public static final String rootPath;

    public static String getCropTmpDir(){
        return cropImgTmpDir;
    }

    static {
        // Only path strings are built here; nothing is created on disk.
        String rootFilePath = Environment.getExternalStorageDirectory().getPath() + "/phoneShow";
        Log.d("filePath", "setRootFilePath: "+rootFilePath);
        phoneDir = rootFilePath;
        themeTmpDir = phoneDir + File.separator + "themeTmp";
        dbDir = phoneDir + "/db";
        themeListDir = phoneDir +"/themeList";
        // Unlike the other paths, this one ends with a separator, so a file name can be appended
        // directly.
        cropImgTmpDir = phoneDir +"/cropImgTmp/";
        phoneInfoDir = phoneDir + "/phoneInfo";
        // rootPath holds the same text as phoneDir, because a File prints as its path.
        rootPath = Environment.getExternalStorageDirectory()+File.separator + "phoneShow";
    }

}
