/*
 * Copies a batch of chosen photos into a folder, numbering the new files after those already
 * there, and returns how many new files appeared. params[0] lists the source paths, params[1][0]
 * is the folder, and params[2][0] is an extra target that also receives the first photo when the
 * folder started empty. For example, with 2 existing pictures and three sources, the files are
 * named "03.jpeg", "04.jpeg" and "05.jpeg", and the result is 3 if all of them exist.
 */
package com.iflytek.phoneshow.activity.album;

import android.os.AsyncTask;

import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;

/**
 * @Title: PhotosCopyTask2.java
 * @Package com.iflytek.phoneshow.activity.album
 * @Description: 照片copy
 */
public class PhotosCopyTask2 extends AsyncTask<String[], Void, Integer> {
    /**
     * Number of pictures already in the folder; numbering continues from here.
     */
    private int mHasPicNum = 0;

    public PhotosCopyTask2(int mHasPicNum) {
        this.mHasPicNum = mHasPicNum;
    }

    @Override
    protected Integer doInBackground(String[]... params) {
        int result = 0;
        // With fewer than three argument arrays, or an empty source list or path, nothing is
        // copied and 0 is returned.
        if (params != null && params.length >= 3) {
            String popPath = params[1][0];
            String destFile = params[2][0];
            String[] strings = params[0];
            if (null != strings && strings.length > 0
                    && !StringUtils.isEmpty(destFile)
                    && !StringUtils.isEmpty(popPath)) {
                int index = mHasPicNum;// 获取当前图片数量
                File pop = new File(popPath);
                File f = null;
                File srcFile = null;
                String srcStr = null;
                for (String src : strings) {
                    if (!StringUtils.isEmpty(src)) {
                        srcFile = new File(src);
                        boolean coverSameName = (index != 0);// 当图片数量为空时，不去覆盖同名文件
                        // Two-digit, one-based name: index 0 gives "01.jpeg", index 9 gives
                        // "10.jpeg", and from index 99 the name grows to three digits.
                        String destStr = String.format("%02d", index + 1) + ".jpeg";
                        srcStr = FileUtils.copyToFolder(srcFile, pop, destStr,
                                coverSameName);
                        if (!StringUtils.isEmpty(srcStr)) {
                            // 首张图片另外复制到目标文件
                            if (index == 0) {
                                f = new File(destFile);
                                FileUtils.copyfile(srcFile, f, true, true);
                            }
                            // The index advances only when the copied file exists, so a failed
                            // copy leaves its number to the next source and no gap appears.
                            if (new File(srcStr).exists()) {
                                index++;
                            }
                        }
                    }
                }
                // Count of files actually produced by this run, not of sources given.
                result = index - mHasPicNum;
            }
        }
        return result;
    }
}
