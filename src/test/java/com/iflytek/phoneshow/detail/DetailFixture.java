package com.iflytek.phoneshow.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.localring.internal.LocalRingtoneSetterTest;
import com.iflytek.common.system.APNMgr;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.system.ConnectivityHelper;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.user.MineEnv;
import com.iflytek.phresanduser.R;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the detail, set and pay tests share: the phone around the app (Wi-Fi or no network, mounted
 * storage, the media store of LocalRingtoneSetterTest, media the player accepts), the replacement server behind the proxy, and
 * the user's steps (open a show, log in through the dialog, slide to set).
 */
public final class DetailFixture {
    /** The replacement server's data folder. */
    public static File serverDir;

    private DetailFixture() {
    }

    /** A test's phone and server: set up on a fresh folder of its own before the test, stopped after. */
    public static class Phone extends TemporaryFolder {
        @Override
        protected void before() throws Throwable {
            super.before();
            start(this);
        }

        @Override
        protected void after() {
            try {
                stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.after();
        }
    }

    /** Starts the server with fresh data and gives the phone Wi-Fi, storage and a media store. */
    public static void start(TemporaryFolder tmp) throws Exception {
        forgetLastPhone();
        serverDir = tmp.newFolder("server");
        startServer();
        network(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Robolectric.setupContentProvider(LocalRingtoneSetterTest.MediaProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
    }

    /**
     * The app's statics outlive a test in Robolectric's shared sandbox: drop the singletons bound to
     * the last test's application and storage (the user with the preferences it keeps), the local
     * broadcasts on which pay presenters of earlier screens still wait for WeChat's answer, and the
     * once-per-process mobile-data question.
     */
    private static void forgetLastPhone() throws Exception {
        for (Class<?> c : new Class<?>[]{UserManager.class, CacheDirManager.class, ConnectivityHelper.class, APNMgr.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        CacheDirManager.rootPath = null;
        CacheDirManager.currentPath = null;
        Field payAnswers = LocalBroadcastManager.class.getDeclaredField("mInstance");
        payAnswers.setAccessible(true);
        payAnswers.set(null, null);
        Field prefs = MultiprocessSharedPreferences.class.getDeclaredField("instances");
        prefs.setAccessible(true);
        ((Map<?, ?>) prefs.get(null)).remove("user.info");
        PhoneShowAPIImpl.tipNetworkForDetail = true;
    }

    /** (Re)starts the server on its data folder, as the proxy of the app's HTTP. */
    public static void startServer() throws Exception {
        StubServer.startAsProxy(serverDir, 0);
    }

    /** Stops the server and the proxy setting, and leaves no singleton of this test's phone behind. */
    public static void stop() throws Exception {
        forgetLastPhone();
        StubServer.stopProxy();
    }

    /**
     * Connected through a network of this type (ConnectivityManager.TYPE_WIFI, or TYPE_MOBILE on the
     * APN cmnet), or none for -1.
     */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = null;
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type);
            shadowOf(info).setExtraInfo(t == ConnectivityManager.TYPE_MOBILE ? "cmnet" : null);
            shadowOf(cm).setNetworkInfo(t, info);
            active = t == type ? info : active;
        }
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    /** The server's stored data (data.json). */
    public static JSONObject serverData() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(new File(serverDir, "data.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /** Opens a catalogue show's detail as the catalogue does, and waits for its loading to end. */
    public static PhoneShowDetailActivity openDetail(String id) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SmartCallBaseInfo info = new SmartCallBaseInfo();
        info.id = id;
        info.name = id;
        PhoneShowDetailActivity.startActivity(home, info, "1001", null, null);
        Intent started = shadowOf(home).getNextStartedActivity();
        final PhoneShowDetailActivity a = Robolectric.buildActivity(PhoneShowDetailActivity.class, started).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.progress).getVisibility() != View.VISIBLE;
            }
        });
        return a;
    }

    /** Logs in through the login dialog on screen: phone, "get code", the code the server sent, "login". */
    public static void login(final String phone) throws Exception {
        final Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.login_phone)).setText(phone);
        d.findViewById(R.id.login_get_code).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.smsCode(phone) != null;
            }
        });
        ((EditText) d.findViewById(R.id.login_code)).setText(StubServer.smsCode(phone));
        d.findViewById(R.id.login_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !d.isShowing();
            }
        });
    }

    /** Drags the slider's block to its left end (local show) or its right end (network show). */
    public static void slide(PhoneShowDetailActivity a, boolean local) {
        View v = a.findViewById(R.id.unlock_view);
        drag(v, v.getWidth() / 2f, v.getHeight() / 2f, local ? 0 : v.getWidth());
    }

    /** A finger put on target at (x, y), moved across to toX and lifted. */
    public static void drag(View target, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The message of the dialog on top (TwoSelectionDialog), or null. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.msg_text);
        return msg == null ? null : msg.getText().toString();
    }

    /** Waits for the dialog (TwoSelectionDialog) with this message and taps its right button. */
    public static void confirm(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(dialogMessage());
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
    }

    /** Runs the main looper until cond holds (30 s at most). */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        MineEnv.waitFor(cond);
    }
}
