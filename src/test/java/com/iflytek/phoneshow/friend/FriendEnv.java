package com.iflytek.phoneshow.friend;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.image.FrescoUtils;
import com.facebook.soloader.SoLoader;
import com.iflytek.common.system.APNMgr;
import com.iflytek.common.system.ConnectivityHelper;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.host.QueryProvider;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.detail.DetailFixture;
import com.iflytek.phoneshow.module.display.model.FriendStatusDao;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.services.AddBlackListManager;
import com.iflytek.phoneshow.services.DownloadPhoneShowResManager;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phoneshow.upload.UpdataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the friend tests, the host's part around the app: a phone whose contacts provider
 * holds two contacts (FRIEND, a user of the replacement server with a network show, and OTHER, who
 * is none), mounted storage, a network, the replacement server behind the proxy, and waiting on the
 * main looper. Each test is a fresh process: the singletons on the friends' chain are cleared.
 */
public final class FriendEnv {
    /** Lin, the replacement server's seeded user whose network show is the picture show s1. */
    public static final String FRIEND = "13912345678";
    /** 王芳 (Wang Fang), a contact who is no user of the server. */
    public static final String OTHER = "13700000000";

    public static Application app;

    private FriendEnv() {
    }

    /** The phone book as the contacts provider holds it: the numbers as a phone stores them. */
    public static class Contacts extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI});
            c.addRow(new Object[]{"139 1234 5678", "Lin", null});
            c.addRow(new Object[]{"+86 137-0000-0000", "王芳", null});
            return c;
        }
    }

    /** Sets up the phone (Wi-Fi, 1 GiB free) and, with dataDir, starts the server on a fresh data folder. */
    public static void start(File dataDir) throws Exception {
        app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException e) {
            // The app bound CallShowService2 while starting, before a test could hand over its binder.
        }
        ((Map<?, ?>) field(MultiprocessSharedPreferences.class, "instances").get(null)).clear();
        for (Class<?> c : new Class<?>[]{DownloadPhoneShowResManager.class, FriendStatusDao.class, PhoneShowSettings.class,
                ConnectivityHelper.class, APNMgr.class, UserManager.class}) {
            field(c, "instance").set(null, null);
        }
        field(UpdataManager.class, "mInstance").set(null, null);
        field(ConfigDao.class, "instance").set(null, null);
        field(AddBlackListManager.class, "mInstance").set(null, null);
        PhoneShowAPIImpl.hasNotify10M = false;
        SoLoader.setInTestMode();
        FrescoUtils.init(app);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage(1 << 30);
        DetailFixture.network(ConnectivityManager.TYPE_WIFI);
        if (dataDir != null) {
            StubServer.startAsProxy(dataDir, 0);
        }
    }

    public static void stop() {
        StubServer.stopProxy();
    }

    /** Free bytes of the external storage. */
    public static void storage(long bytes) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Runs the main looper, the phone's clock in step with real time, until done is true (20 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            tick();
        }
    }

    /** Runs the main looper for ms of real time, for what must not happen. */
    public static void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            tick();
        }
    }

    /** 20 ms pass: the app's timers (a failed download's retry) come due as on a phone. */
    private static void tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The shown view under root whose text is text, or null. */
    public static View find(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** The black list the server holds for user usid, read as the app reads it (q_blacklist). */
    public static String serverBlackList(String usid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://client.service.example/common/q_blacklist?usid=" + usid).openConnection();
        InputStream in = new BufferedInputStream(c.getInputStream());
        in.mark(2);
        boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        in = gzip ? new GZIPInputStream(in) : in;
        JSONObject reply = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        return String.valueOf(reply.get("data"));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
