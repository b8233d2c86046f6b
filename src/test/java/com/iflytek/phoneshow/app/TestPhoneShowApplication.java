package com.iflytek.phoneshow.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application under Robolectric (picked up by name for PhoneShowApplication). Before the
 * app's own set-up it plays the system's part for the process: the app's pid is this JVM's pid, so
 * the app reads the process name from /proc/&lt;pid&gt;/cmdline (src/test/bin/java starts the JVM under
 * the main process name, or APP_PROCESS's), and the running-process list holds that process; the app holds its
 * manifest's permissions, as an app that targets API 22 does from install on. Fresco's SoLoader runs
 * in test mode, as there is no native library folder.
 */
public class TestPhoneShowApplication extends PhoneShowApplication {

    @Override
    public void onCreate() {
        try {
            int pid = Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
            ShadowProcess.setPid(pid);
            String name = new String(Files.readAllBytes(new File("/proc/self/cmdline").toPath()), "UTF-8").split("\0")[0];
            name = name.startsWith(getPackageName()) ? name : getPackageName();
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    name, pid, new String[]{getPackageName()});
            ShadowActivityManager am = shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
            am.setProcesses(Collections.singletonList(process));
        } catch (IOException | NumberFormatException e) {
            System.out.println("[host] no /proc: the app sees no process name (" + e + ")");
        }
        try {
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The system binds the real service a bindService call names and hands over its binder.
        System.setProperty("robolectric.bindRealServices", "true");
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
