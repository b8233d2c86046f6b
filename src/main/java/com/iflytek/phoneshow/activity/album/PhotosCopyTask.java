package com.iflytek.phoneshow.activity.album;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;

/**
 * Copies photos into a folder in the background: execute({source paths}, {folder}). The copies
 * are numbered after the photos the caller already has, and named with the time of the copy so
 * an earlier batch in the same folder is left alone. Each copy is published as (source, copy);
 * the result is the number of photos copied.
 */
public class PhotosCopyTask extends AsyncTask<String[], Pair<String, String>, Integer> {

    private int mHasPicNum;
    private boolean mCoverSameName;

    /**
     * hasPicNum: the number of photos the caller already has; coverSameName: whether a file of
     * the same name in the folder is replaced.
     */
    public PhotosCopyTask(int hasPicNum, boolean coverSameName) {
        this.mHasPicNum = hasPicNum;
        this.mCoverSameName = coverSameName;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Integer doInBackground(String[]... params) {
        int copied = 0;
        if (params == null || params.length < 2 || params[0] == null || params[1] == null
                || params[1].length == 0 || TextUtils.isEmpty(params[1][0])) {
            return copied;
        }
        File folder = new File(params[1][0]);
        folder.mkdirs();
        String batch = String.valueOf(System.currentTimeMillis());
        int index = mHasPicNum;
        for (String src : params[0]) {
            if (TextUtils.isEmpty(src)) {
                continue;
            }
            String name = batch + "_" + String.format("%02d", index + 1) + ".jpeg";
            String copy = FileUtils.copyToFolder(new File(src), folder, name, mCoverSameName);
            if (copy != null) {
                index++;
                copied++;
                publishProgress(new Pair<String, String>(src, copy));
            }
        }
        return copied;
    }
}
