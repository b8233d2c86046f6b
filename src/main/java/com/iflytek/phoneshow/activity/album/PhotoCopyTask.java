package com.iflytek.phoneshow.activity.album;

import android.os.AsyncTask;

import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;

/**
 * Copies one photo in the background: execute(source, target); the result tells whether the
 * target holds the photo afterwards.
 */
public class PhotoCopyTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        if (params == null || params.length < 2 || params[0] == null || params[1] == null) {
            return false;
        }
        File target = new File(params[1]);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        return FileUtils.copyFile(new File(params[0]), target, true, false);
    }
}
