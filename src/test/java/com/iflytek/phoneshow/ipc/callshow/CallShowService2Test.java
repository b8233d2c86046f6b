package com.iflytek.phoneshow.ipc.callshow;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import com.iflytek.phoneshow.host.QueryProvider;

import com.daimajia.slider.library.SliderLayout;
import com.iflytek.phoneshow.helper.CommonCache;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.services.PrintUpdatedPhoneShowReceiver;
import com.iflytek.phoneshow.settings.PhoneShowSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static com.iflytek.phoneshow.ipc.callshow.CallEnv.app;
import static com.iflytek.phoneshow.ipc.callshow.CallEnv.find;
import static com.iflytek.phoneshow.ipc.callshow.CallEnv.findText;
import static com.iflytek.phoneshow.ipc.callshow.CallEnv.phone;
import static com.iflytek.phoneshow.ipc.callshow.CallEnv.run;
import static com.iflytek.phoneshow.ipc.callshow.CallEnv.texts;
import static com.iflytek.phoneshow.ipc.callshow.CallEnv.window;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The show over an incoming call: CallShowService2 hears the call state, the float-view service
 * looks the caller up and puts the caller's network show, else the user's local show, in the overlay
 * window, which goes 2 s after the call is answered or at once when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CallShowService2Test {

    /** A friend in the contacts; 1380000 is Beijing, China Mobile in the shipped location database. */
    private static final String FRIEND = "13800001234";
    /** A number nobody set a show for; 1862100 is Shanghai, China Unicom. */
    private static final String STRANGER = "18621001234";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PhoneShowSettings settings;

    @Before
    public void setUp() throws Exception {
        CallEnv.start(true);
        settings = PhoneShowSettings.getInstance(app);
        settings.setTaNetShowSwitch(true);
        settings.setLocalShowSwitch(true);
        UserManager.getInstance(app).setLocalShow(CallEnv.show(tmp.getRoot(), null, "1", "local.mp4"));
    }

    @After
    public void tearDown() {
        settings.setTaNetShowSwitch(true);
        settings.setLocalShowSwitch(true);
        new NetShowDao(app).delete(FRIEND);
    }

    /** The phone's contacts: the friend's name for his number. */
    public static class Contacts extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name"});
            if (FRIEND.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Lin"});
            }
            return cursor;
        }
    }

    @Test
    public void friendsNetShowWithNameAndLocationUntilTwoSecondsAfterAnswerAndBlackListButton() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        new NetShowDao(app).updateOrInsert(CallEnv.show(tmp.getRoot(), FRIEND, "2", "1.png", "2.png"));

        phone(CALL_STATE_RINGING, FRIEND);
        run(3000);
        View show = window();
        assertNotNull(show);
        assertNotNull(find(show, SliderLayout.class));
        assertTrue(texts(show).containsAll(Arrays.asList("Lin", "北京移动", "加入黑名单")));

        // The debug dump lists the stored network show.
        app.sendBroadcast(new Intent(PrintUpdatedPhoneShowReceiver.ACTION));
        run(0);
        assertTrue(ShadowLog.getLogsForTag("devtrace").stream().anyMatch(item -> item.msg.contains(FRIEND)));

        // "Add to black list": the friend's show is not shown on his next call.
        findText(show, "加入黑名单").performClick();
        phone(CALL_STATE_OFFHOOK, null);
        run(1900);
        assertNotNull(window());
        run(200);
        assertNull(window());
        phone(CALL_STATE_IDLE, null);
        run(10500);
        long end = System.currentTimeMillis() + 5000;
        while (!CommonCache.isInBlackList(app, FRIEND) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        settings.setLocalShowSwitch(false);
        phone(CALL_STATE_RINGING, FRIEND);
        run(3000);
        assertNull(window());
    }

    @Test
    public void localShowStandsInForAMissingNetShowAndTheWindowGoesWhenTheCallEndsOrIsClosed() throws Exception {
        NetShowDao dao = new NetShowDao(app);

        // No network show: the local video show with the caller's location, and no black-list button.
        phone(CALL_STATE_RINGING, STRANGER);
        run(3000);
        View show = window();
        assertNotNull(find(show, TextureView.class));
        assertTrue(texts(show).contains("上海联通"));
        assertNull(findText(show, "加入黑名单"));
        phone(CALL_STATE_IDLE, null);
        run(0);
        assertNull(window());

        // The friend's show files are gone: the record is dropped and the local show stands in; the
        // close button takes the window down.
        dao.updateOrInsert(CallEnv.show(tmp.getRoot(), FRIEND, "2", "gone.png"));
        tmp.getRoot().listFiles((d, n) -> n.equals("gone.png"))[0].delete();
        phone(CALL_STATE_RINGING, FRIEND);
        run(3000);
        show = window();
        assertNotNull(find(show, TextureView.class));
        assertNull(dao.queryByPhoneNumber(FRIEND));
        find(show, android.widget.ImageButton.class).performClick();
        run(0);
        assertNull(window());
        phone(CALL_STATE_IDLE, null);
        run(0);

        // The friend is black-listed, or his shows are switched off: the local show.
        dao.updateOrInsert(CallEnv.show(tmp.getRoot(), FRIEND, "2", "1.png"));
        CommonCache.putBlackList(app, Arrays.asList(FRIEND));
        assertLocalShowFrom(FRIEND);
        CommonCache.clearBlackList(app);
        settings.setTaNetShowSwitch(false);
        assertLocalShowFrom(FRIEND);

        // The local show switched off as well: no window.
        settings.setLocalShowSwitch(false);
        phone(CALL_STATE_RINGING, FRIEND);
        run(4000);
        assertNull(window());
    }

    @Test
    public void noWindowInLandscape() throws Exception {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        phone(CALL_STATE_RINGING, STRANGER);
        run(4000);
        assertNull(window());
    }

    private static void assertLocalShowFrom(String number) {
        phone(CALL_STATE_RINGING, number);
        run(3000);
        View show = window();
        assertNotNull(find(show, TextureView.class));
        assertNull(findText(show, "加入黑名单"));
        phone(CALL_STATE_IDLE, null);
        run(0);
    }
}
