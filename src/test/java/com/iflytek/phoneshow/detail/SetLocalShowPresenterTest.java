/*
 * Runs the local-show flow from the detail screen: sliding the unlock control to the local side
 * with slide(a, true), logging in when the login dialog asks, then checking that the show's files
 * and ring land in the download cache, the ring becomes the system ringtone, the server's set
 * count rises and a permission guide appears. A second test walks the failure paths in order on
 * one screen: login cancelled, a file missing on the server, then no network. A third sets s2 from
 * files the preview already cached and then lets a call ring to see the call window play the
 * video.
 */
package com.iflytek.phoneshow.detail;

import static com.iflytek.phoneshow.detail.DetailFixture.dialogMessage;
import static com.iflytek.phoneshow.detail.DetailFixture.login;
import static com.iflytek.phoneshow.detail.DetailFixture.openDetail;
import static com.iflytek.phoneshow.detail.DetailFixture.serverData;
import static com.iflytek.phoneshow.detail.DetailFixture.serverDir;
import static com.iflytek.phoneshow.detail.DetailFixture.slide;
import static com.iflytek.phoneshow.detail.DetailFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.TextureView;

import com.daimajia.slider.library.image.FrescoUtils;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.phoneshow.helper.ThumbHelper;
import com.iflytek.phoneshow.ipc.callshow.CallEnv;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phresanduser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Setting a show as the local show (J8a) from its detail screen, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetLocalShowPresenterTest {
    @Rule
    public DetailFixture.Phone phone = new DetailFixture.Phone();

    @Test
    public void freeShowWithRingBecomesLocalShow() throws Exception {
        final PhoneShowDetailActivity a = openDetail("s1");
        // Ticks the ring checkbox so the ring is set together with the show.
        a.findViewById(R.id.checkbox_layout).performClick();
        // The first slide asks for login; after login the second slide does the setting.
        slide(a, true);
        login("13800001111");
        slide(a, true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance(a).getLocalShow() != null;
            }
        });
        NetShowBean show = UserManager.getInstance(a).getLocalShow();
        assertEquals("s1", show.scid);
        String dir = CacheDirManager.getDownloadDir();
        // splitFileName1 splits the stored file name into separate paths; each must lie in the
        // download directory and be non-empty, and s1 has three.
        for (String f : NetShowBean.splitFileName1(show.fileName)) {
            assertTrue(f, f.startsWith(dir) && new File(f).length() > 0);
        }
        assertEquals(3, NetShowBean.splitFileName1(show.fileName).size());
        assertTrue(new File(show.ringPath).length() > 0);
        // The ring must have been added to the media store; the row's id builds the content uri
        // that must now be the default ringtone.
        Cursor media = a.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{show.ringPath}, null);
        assertTrue(media.moveToFirst());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media.getLong(0)),
                RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
        // The server counts one setting of s1.
        assertEquals(1, serverData().getJSONObject("shows").getJSONObject("s1").getIntValue("setnum"));
        boolean guide = false;
        // guide becomes true if any of the activity's fragments is the permission guide shown
        // after a successful set.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            guide |= f instanceof LocShowPermissionGuideDialogFragment;
        }
        assertTrue(guide);
    }

    @Test
    public void loginCancelledFailedDownloadAndNoNetworkLeaveNoShow() throws Exception {
        final PhoneShowDetailActivity a = openDetail("s2");
        slide(a, true);
        // login_close dismisses the login dialog, which closes asynchronously, so the test waits
        // before checking nobody logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.login_close).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(UserManager.getInstance(a).isLogin());

        slide(a, true);
        login("13800002222");
        // Removing s2's thumbnail from the server makes the show's download fail, which the screen
        // reports by toast.
        assertTrue(new File(serverDir, "files/show/s2/thumb.png").delete());
        slide(a, true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(UserManager.getInstance(a).getLocalShow());

        // Offline the screen answers with a network-error dialog instead of a toast, and still
        // sets no local show.
        DetailFixture.network(-1);
        StubServer.stop();
        slide(a, true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络异常，请检查网络后重试".equals(dialogMessage());
            }
        });
        assertNull(UserManager.getInstance(a).getLocalShow());
    }

    @Test
    public void cachedShowBecomesLocalShowOfACallerWithoutNetShow() throws Exception {
        final PhoneShowDetailActivity a = openDetail("s2");
        String files = "http://client.service.example/files/show/s2/";
        final File video = CacheDirManager.getVideoFile(files + "show.mp4");
        // Opening s2 starts its preview, which caches the video; waiting for the file means only
        // the cover is not cached yet.
        waitFor(() -> video.exists());
        // The preview fetched the video; the cover is in the app's own image cache under its resized url (".png").
        String cover = FrescoUtils.buildResizedUrl(files + "thumb.png", ThumbHelper.getThumbWidth(a), ThumbHelper.getThumbHeight(a));
        // Copying the server's thumbnail into the image cache under that key gives the app the
        // cover from its cache.
        Files.copy(new File(serverDir, "files/show/s2/thumb.png").toPath(), CacheDirManager.getImageFile(cover).toPath());
        slide(a, true);
        login("13800003333");
        slide(a, true);
        waitFor(() -> UserManager.getInstance(a).getLocalShow() != null);

        // An incoming call from another number, ringing, brings up the call window; CallEnv.run is
        // driven in steps of 100 until the window exists.
        CallEnv.start(true);
        CallEnv.phone(TelephonyManager.CALL_STATE_RINGING, "13600007777");
        waitFor(() -> {
            CallEnv.run(100);
            return CallEnv.window() != null;
        });
        // A TextureView in the call window means the cached video is playing there.
        assertNotNull(CallEnv.find(CallEnv.window(), TextureView.class));
    }
}
