/*
 * Copies a list of file paths into one new folder under the cache directory's themeList folder,
 * named by the construction time in milliseconds, and reports the copied paths through a callback.
 * The callback is invoked on whichever thread runs the task.
 */
package com.iflytek.phoneshow.task.resmovetask;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.phoneshow.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @FileName: CopyResTask.java
 */
public class CopyResTask implements Runnable {
    private List<String> beans;
    private OnCopyCallBack callBack;
    private String showPath;

    public CopyResTask(List<String> beans, OnCopyCallBack callBack) {
        this.beans = beans;
        this.callBack = callBack;
        // Fixed at construction, so every file from one task lands in the same subfolder, such as
        // themeList/<millis>/a.png.
        this.showPath = System.currentTimeMillis() + "/";
    }

    @Override
    public void run() {
        // Null or empty input calls onCopyFailed. Otherwise onCopySuccess is called even if
        // nothing was copied, and it receives only the paths of files that existed and copied
        // successfully.
        if (beans != null && beans.size() > 0) {
            List<String> strings = new ArrayList<>();
            CacheDirManager.getInstance();
            String tDir = CacheDirManager.currentPath + "themeList/";
            CacheDirManager.ensureDirectory(tDir);
            for (int i = 0; i < beans.size(); i ++) {
                File file = new File(beans.get(i));
                if (file.exists()) {
                    String toPath = tDir + showPath + file.getName();
                    File to = new File(toPath);
                    boolean copy_Suc = FileUtils.copyFile(file, to, true, false);
                    if (copy_Suc) {
                        strings.add(toPath);
                    }
                }
            }
            callBack.onCopySuccess(strings);
        } else {
            callBack.onCopyFailed();
        }
    }

    public interface OnCopyCallBack {
        void onCopySuccess(List<String> path);
        void onCopyFailed();
    }
}
