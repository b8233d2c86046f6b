/*
 * Drives PhoneShowDetailActivity under Robolectric against the local StubServer, with
 * DetailFixture opening a show by id, logging in, sliding the unlock control, confirming dialogs
 * and polling with waitFor. Each test opens one or more detail screens and then checks what the
 * screen shows, what the app cached, or what the server stored in its data. Network type and
 * server state are switched inside a test through DetailFixture.network and StubServer, so each
 * switch must come before the openDetail or click it is meant to affect. The private helpers read
 * view text, search the preview's children and look up a user's bought list in the server data.
 */
package com.iflytek.phoneshow.detail;

import static com.iflytek.phoneshow.detail.DetailFixture.confirm;
import static com.iflytek.phoneshow.detail.DetailFixture.dialogMessage;
import static com.iflytek.phoneshow.detail.DetailFixture.login;
import static com.iflytek.phoneshow.detail.DetailFixture.openDetail;
import static com.iflytek.phoneshow.detail.DetailFixture.slide;
import static com.iflytek.phoneshow.detail.DetailFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.SliderLayout;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The show detail screen: the show loaded with q_scdetail, its preview with the ring and its fee
 * text, and deleting a bought show from the history, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneShowDetailActivityTest {
    /**
     * A JUnit rule field, so DetailFixture.Phone is applied around every test of this class before
     * its body runs.
     */
    @Rule
    public DetailFixture.Phone phone = new DetailFixture.Phone();

    @Test
    public void pictureAndVideoShowsPlayWithRingAndFee() throws Exception {
        // s1 is the free picture show with a ring: the fee label reads free, the ring option is
        // visible and the preview holds a SliderLayout.
        PhoneShowDetailActivity a = openDetail("s1");
        assertEquals("Dawn", text(a, R.id.title));
        assertEquals("免  费", text(a, R.id.fee_info));
        assertEquals(View.VISIBLE, a.findViewById(R.id.checkbox_layout).getVisibility());
        assertTrue(child(a, SliderLayout.class));
        // The ring is cached in the file CacheDirManager maps its url to; a length above zero
        // shows the preview really downloaded it, not just created the file.
        final File ring = CacheDirManager.getAudioFile("http://client.service.example/files/ring/r1.mp3");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ring.length() > 0;
            }
        });

        // s4 is a paid video show, so both the current price and the original price are shown.
        final PhoneShowDetailActivity b = openDetail("s4");
        assertEquals("￥1", text(b, R.id.fee_info));
        assertEquals("￥3", text(b, R.id.origin_fee_info));
        // The original price counts as crossed out only when STRIKE_THRU_TEXT_FLAG is set among
        // the view's paint flags.
        assertTrue((((TextView) b.findViewById(R.id.origin_fee_info)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The video preview adds a TextureView to the preview only once playback starts, which
        // happens in the background, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return child(b, TextureView.class);
            }
        });
        // The first entry of the download directory must be the .mp4 file the preview saved.
        assertTrue(new File(CacheDirManager.getDownloadDir()).list()[0].endsWith(".mp4"));
    }

    @Test
    public void noNetworkRetriesAndMobileDataAsksBeforeVideo() throws Exception {
        // No connection and no server, so the first load fails and the screen offers its retry
        // button.
        DetailFixture.network(-1);
        StubServer.stop();
        final PhoneShowDetailActivity a = openDetail("s1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.retrybtn).getVisibility());
        // Connection and server come back before the click, so the retry reloads the show and
        // detail_content becomes visible.
        DetailFixture.network(ConnectivityManager.TYPE_WIFI);
        DetailFixture.startServer();
        a.findViewById(R.id.retrybtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.detail_content).getVisibility() == View.VISIBLE;
            }
        });

        // On mobile data the screen asks before loading a video; s2's video is removed from the
        // server so that the confirmed load further down fails.
        DetailFixture.network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(new File(DetailFixture.serverDir, "files/show/s2/show.mp4").delete());
        // Mobile data on an APN without a name asks too; declining closes the screen.
        shadowOf(((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo()).setExtraInfo(null);
        PhoneShowDetailActivity noApn = openDetail("s2");
        assertEquals("您正在使用手机流量，是否确定加载？", dialogMessage());
        // left_btn declines the mobile-data question, which finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        assertTrue(noApn.isFinishing());

        // Mobile data is set again before the second open, so this run goes through the ordinary
        // mobile-data question.
        DetailFixture.network(ConnectivityManager.TYPE_MOBILE);
        openDetail("s2");
        // Confirming loads the video, which is gone on the server, so the screen ends with its
        // load-failed retry question.
        confirm("您正在使用手机流量，是否确定加载？");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "加载失败了，是否重试？".equals(dialogMessage());
            }
        });
    }

    @Test
    public void boughtShowIsDeletedFromHistory() throws Exception {
        PhoneShowDetailActivity a = openDetail("s1");
        // The first slide with nobody logged in brings up the login dialog; after login the same
        // slide sets s1 as the network show, as in SetNetShowPresenterTest.
        slide(a, false);
        login("13800005555");
        slide(a, false);
        final UserManager users = UserManager.getInstance(a);
        // Setting the net show happens in the background; once it is set, the server lists s1
        // among this user's bought shows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.getCurUserNetShow() != null;
            }
        });
        assertEquals(1, bought().size());
        SmartCallBaseInfo info = new SmartCallBaseInfo();
        info.id = "s1";
        info.name = "Dawn";
        // Started as the history list would start it; Robolectric only records the intent, so the
        // screen is built from getNextStartedActivity.
        PhoneShowDetailActivity.startActivityForResult(a, info, 1, "1002");
        final PhoneShowDetailActivity h = Robolectric.buildActivity(PhoneShowDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        h.findViewById(R.id.detail_del).performClick();
        // Two questions in a row: the bought-show warning, then the in-use warning, since s1 is
        // this user's current show.
        confirm("您已购买该秀，删除后再次使用可能需要再次购买。");
        confirm("您正在使用该秀，确认删除将不会再显示，且在此列表中消失。");
        // Deletion ends by finishing the screen; only then are the success toast and the server's
        // emptied bought list checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return h.isFinishing();
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bought().size());
    }

    /**
     * A history entry opened without a network shows the retry button, and its delete button still
     * asks before deleting; with the server out of reach the deletion fails and the screen stays.
     */
    @Test
    public void historyEntryOpenedOfflineAsksBeforeDeleteAndReportsFailure() throws Exception {
        // Offline and with no server, and a plain Activity standing in as the screen that opens
        // the history entry.
        DetailFixture.network(-1);
        StubServer.stop();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SmartCallBaseInfo info = new SmartCallBaseInfo();
        info.id = "s1";
        info.name = "Dawn";
        PhoneShowDetailActivity.startActivityForResult(home, info, 1, "1002");
        final PhoneShowDetailActivity h = Robolectric.buildActivity(PhoneShowDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The retry button appears only after the failed load, so the test waits for it before
        // pressing delete.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return h.findViewById(R.id.retrybtn).getVisibility() == View.VISIBLE;
            }
        });
        h.findViewById(R.id.detail_del).performClick();
        confirm("您已购买该秀，删除后再次使用可能需要再次购买。");
        // With the server stopped the delete request fails; the screen shows the failure toast and
        // is not finished.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "删除失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(h.isFinishing());
    }

    /**
     * Scans every user in the server data for the phone used in boughtShowIsDeletedFromHistory;
     * returns an empty array when no such user exists yet.
     */
    private static JSONArray bought() throws Exception {
        for (Object u : DetailFixture.serverData().getJSONObject("users").values()) {
            if ("13800005555".equals(((JSONObject) u).getString("phone"))) {
                return ((JSONObject) u).getJSONArray("bought");
            }
        }
        return new JSONArray();
    }

    private static String text(PhoneShowDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether the preview (ThemeShowView) holds a view of this type. */
    private static boolean child(PhoneShowDetailActivity a, Class<?> type) {
        // display_view is the preview container; only its direct children are checked, not deeper
        // descendants.
        ViewGroup preview = (ViewGroup) a.findViewById(R.id.display_view);
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (type.isInstance(preview.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstVisitGuideIsPassedWithItsButtonsAndTheSliderThenWorks() throws Exception {
        // On a first visit the guide overlay tipContainer covers the screen; its buttons are
        // pressed through real touch events, not performClick.
        PhoneShowDetailActivity a = openDetail("s1");
        View tips = a.findViewById(R.id.tipContainer);
        assertTrue(tips.isShown());
        onScreen(a, R.id.nextStep, 0);
        onScreen(a, R.id.clear, 0);
        assertFalse(tips.isShown());
        // Dragging the unlock control left by half its width with nobody logged in ends at the
        // login dialog.
        onScreen(a, R.id.unlock_view, -a.findViewById(R.id.unlock_view).getWidth() / 2f);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.login_phone).isShown());
    }

    /** The user's finger on the view's centre on the screen, moved by dx: the window hands it on. */
    private static void onScreen(PhoneShowDetailActivity a, int id, float dx) {
        // Idling first lets pending layout finish, so the view has its final position and size.
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.findViewById(id);
        int[] at = new int[2];
        // The position is taken in the window because the drag is dispatched to the decor view,
        // which routes it to whatever view lies under the finger.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        DetailFixture.drag(a.getWindow().getDecorView(), x, at[1] + v.getHeight() / 2f, x + dx);
        // Idles again so work posted by the touch runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
