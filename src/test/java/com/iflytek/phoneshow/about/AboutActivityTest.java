/*
 * Robolectric tests of the About screen's update check against the replacement server that the
 * MineEnv.Phone rule provides. The first test reads the installed version label and accepts the
 * offered 3.00.20. It then waits for the download to hand an install intent to the system and
 * checks that the downloaded bytes equal the served APK. The second test rewrites the server's
 * update entry twice with serverUpdate, which stops the server, edits data.json and restarts it
 * before each tap. A version equal to the installed one only shows a toast, while refusing a
 * forced (type 1) update ends the process.
 */
package com.iflytek.phoneshow.about;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.iflytek.phoneshow.user.MineEnv;
import com.iflytek.phresanduser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Check for update" in About, against the replacement server's update entry. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * As a JUnit rule, MineEnv.Phone's set-up runs before each test and its tear-down after it.
     */
    @Rule
    public MineEnv.Phone phone = new MineEnv.Phone();

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The installed version; the server's stored update entry offers 3.00.20, so the check
        // below finds something newer.
        assertEquals("Android 3.00.10", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        Dialog offer = checkForUpdate(about);
        assertEquals("3.00.20: smoother call shows", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        // Accepting starts an asynchronous download, so the test polls until an activity start has
        // been queued.
        offer.findViewById(R.id.dlg_ok).performClick();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still receives
                // it.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served = Files.readAllBytes(new File(MineEnv.serverDir, "files/app/phoneshow-3.00.20.apk").toPath());
        // Equal bytes show the app saved the whole served file and hands the installer that local
        // copy.
        assertTrue(Arrays.equals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noUpdateIsSaidAndARefusedForcedUpdateEndsTheApp() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Same version as installed, type 2 (optional): no offer dialog, only the up-to-date
        // toast.
        serverUpdate("3.00.10", "2");
        about.findViewById(R.id.check_update).performClick();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The answer arrives asynchronously, so the latest toast text is polled.
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        serverUpdate("3.01.00", "1");
        // A newer forced update (type 1) refused with cancel kills the app's own process.
        checkForUpdate(about).findViewById(R.id.dlg_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Taps "check for update" and returns the update dialog it opens. */
    private static Dialog checkForUpdate(AboutActivity about) throws Exception {
        about.findViewById(R.id.check_update).performClick();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring a showing dialog with a dlg_ok button keeps an earlier or unrelated
                // dialog from passing the wait.
                return d != null && d.isShowing() && d.findViewById(R.id.dlg_ok) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The server now offers version with update type uptp (1 forced, 2 optional). */
    private static void serverUpdate(String version, String uptp) throws Exception {
        MineEnv.stop();
        JSONObject data = MineEnv.serverData();
        data.getJSONObject("update").put("version", version);
        data.getJSONObject("update").put("uptp", uptp);
        // The whole stored data, with only the update entry's two fields changed, is written back
        // pretty-printed to the file the server reads from its folder.
        Files.write(new File(MineEnv.serverDir, "data.json").toPath(), JSONObject.toJSONBytes(data, SerializerFeature.PrettyFormat));
        MineEnv.startServer();
    }
}
