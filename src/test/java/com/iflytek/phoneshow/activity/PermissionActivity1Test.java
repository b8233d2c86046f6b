/*
 * Tests the per-maker permission guide, with ShadowBuild faking brand and manufacturer. For Xiaomi
 * the shipped permission file yields a steps text, and tapping the name opens the MIUI auto-start
 * page, the same before and after the activity is recreated. An unknown maker gets null from both
 * PermissionTools lookups. In the last test, a gzip-compressed file served through the stub proxy
 * arrives by broadcast and becomes what getPhonePermissionInfo returns. Each test starts without a
 * downloaded file and ends with the proxy stopped.
 */
package com.iflytek.phoneshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.phoneshow.app.R;
import com.iflytek.phoneshow.permission.utils.PermissionTools;
import com.iflytek.phoneshow.services.AddBlackListAndPermissionFileBroaddCast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import stubserver.StubServer;

/**
 * The display helper: the guide shows the steps the shipped permission file gives for the
 * phone's maker, opens that maker's own settings page, and takes a newer file from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivity1Test {

    /** The download folder outlives a test (the app keeps it in a static): start with no download. */
    @Before
    public void useTheShippedFile() {
        // File.delete just returns false when there is no earlier download, so this also works on
        // a first run.
        new File(CacheDirManager.getDownloadDir(), "permission.txt").delete();
    }

    @After
    public void stopServer() {
        // Runs after every test, including those that never start the server.
        StubServer.stopProxy();
    }

    @Test
    public void xiaomiGuideShowsItsStepsAndOpensTheAutoStartPage() {
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setManufacturer("Xiaomi");
        ActivityController<PermissionActivity1> screen = Robolectric.buildActivity(PermissionActivity1.class).setup();
        // Work posted to the main looper during setup runs before the steps text is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The same page after the phone turned.
        for (int turn = 0; turn < 2; turn++) {
            // Turn 0 checks the first instance and turn 1 a recreated one, as after rotation, so
            // the page must rebuild the same steps and link.
            PermissionActivity1 activity = turn == 0 ? screen.get() : screen.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView steps = (TextView) activity.findViewById(R.id.permissionPosition);
            assertEquals("打开“安全中心”→“授权管理”→“自启动管理”，找到来电秀，打开开关。", steps.getText().toString());
            activity.findViewById(R.id.permissionName).performClick();
            // getNextStartedActivity removes the intent, so turn 1 sees only the start from its
            // own tap.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", page.getComponent().getClassName());
        }
    }

    @Test
    public void unknownMakerHasNoStepsAndNoPages() {
        ShadowBuild.setBrand("Nokia");
        ShadowBuild.setManufacturer("HMD Global");
        ShadowBuild.setModel("TA-1000");
        // This maker is absent from the shipped file, so both the steps and the settings-page
        // lookups give null.
        assertNull(PermissionTools.getPhonePermissionInfo());
        assertNull(PermissionTools.getPermissionOpenByPhoneType());
    }

    @Test
    public void aNewerFileFromTheServerReplacesTheShippedOne() throws Exception {
        File serverDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        // The app's HTTP goes through this local proxy, so the example host in the URL below is
        // answered from serverDir.
        StubServer.startAsProxy(serverDir, 0);
        new File(serverDir, "files").mkdirs();
        // The file is written gzip-compressed, so the app has to unpack the download before
        // parsing its one entry, which names nokia.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(serverDir, "files/perm.txt")))) {
            out.write("[{\"phonemodel\":\"nokia\",\"help\":[{\"content\":\"step one\"}]}]".getBytes("UTF-8"));
        }
        ShadowBuild.setBrand("Nokia");

        Intent refresh = new Intent(AddBlackListAndPermissionFileBroaddCast.DOWNLOAD_PERMISSION_FILE);
        refresh.putExtra(AddBlackListAndPermissionFileBroaddCast.PERMISSION_URL, "http://client.service.example/files/perm.txt");
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        // Polls at most 200 times with 50 ms sleeps (about 10 s), idling the main looper so the
        // broadcast's receiver and callbacks run, until the lookup stops returning null.
        for (int i = 0; i < 200 && PermissionTools.getPhonePermissionInfo() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This text exists only in the downloaded file, so it proves the download replaced the
        // shipped one.
        assertEquals("step one", PermissionTools.getPhonePermissionInfo().help.get(0).content);
    }
}
