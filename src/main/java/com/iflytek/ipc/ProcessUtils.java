/*
 * Looks up Android process names in ActivityManager's list of running app processes. The current
 * process name is found by matching this process's pid and is cached in a static field after the
 * first hit. The running checks scan the list for an exact name, and isSuffixProcessRunning builds
 * that name from the package name plus an optional colon suffix.
 */
package com.iflytek.ipc;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    /**
     * Set once a lookup finds the name; it stays null while lookups fail, so later calls retry.
     */
    private static String processName = null;

    private ProcessUtils() {

    }

    /**
     * 获取当前进程名称
     */
    public static String getCurrentProcessName(Context context) {
        if (null != processName) {
            return processName;
        }

        synchronized (ProcessUtils.class) {
            if (null == processName) {
                int pid = android.os.Process.myPid();
                ActivityManager mActivityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                        .getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        return processName;
                    }
                }
                // With no matching entry the cache stays null and the caller gets null.
                return null;
            }
            return processName;
        }
    }

    /**
     * 判断是否特定进程在运行
     */
    public static boolean isProcessRunning(Context context, String processName) {
        if (null != processName) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否特定进程在运行<br/>
     * 判别标准：运行应用进程名ProcessName为：
     * packageName或packageName:后缀
     */
    public static boolean isSuffixProcessRunning(Context context, String suffix) {
        String packageName = context.getPackageName();
        String processName = packageName;
        // With package name p and suffix push or :push, the name checked is p:push; a null or
        // blank suffix checks plain p.
        if (null != suffix && !"".equals(suffix.trim())) {
            if (!suffix.startsWith(":")) {
                suffix = ":" + suffix;
            }
            processName += suffix;
        }
        return isProcessRunning(context, processName);
    }
}
