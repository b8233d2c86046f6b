package com.iflytek.phoneshow.user;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.image.FrescoUtils;
import com.facebook.soloader.SoLoader;
import com.iflytek.common.executor.ExecutorManager;
import com.iflytek.common.system.ActivityTracker;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.libdaemonprocess.CoreService;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.model.IRequestParams;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phoneshow.upload.DiyManager;
import com.iflytek.phresanduser.R;

import org.robolectric.Robolectric;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the Mine-tab, profile, settings, about and help tests share: a phone on Wi-Fi with mounted
 * storage, the app's main-process set-up, the replacement server behind the proxy, and the user's
 * steps (log in through the dialog, run the services the app started).
 */
public final class MineEnv {
    /** The replacement server's data folder. */
    public static File serverDir;

    private MineEnv() {
    }

    /** A test's phone and server: set up on a fresh folder of its own before the test, stopped after. */
    public static class Phone extends TemporaryFolder {
        @Override
        protected void before() throws Throwable {
            super.before();
            start(newFolder());
        }

        @Override
        protected void after() {
            stop();
            super.after();
        }
    }

    /** Sets up the phone and starts the server on the fresh data folder dir. */
    public static void start(File dir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test in Robolectric's sandbox: drop those bound to the last one.
        for (Class<?> c : new Class<?>[]{UserManager.class, PhoneShowSettings.class, ConfigDao.class, CacheDirManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DiyManager.mInstance = null;
        ExecutorManager.getInstance().dataMap.clear();
        Field prefs = MultiprocessSharedPreferences.class.getDeclaredField("instances");
        prefs.setAccessible(true);
        ((Map<?, ?>) prefs.get(null)).clear();
        // What the main process sets up: images and the tracker of the current screen.
        SoLoader.setInTestMode();
        FrescoUtils.init(app);
        ActivityTracker.getInstance().init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        network(true);
        serverDir = dir;
        startServer();
    }

    /** (Re)starts the server on its data folder, as the proxy of the app's HTTP. */
    public static void startServer() throws Exception {
        StubServer.startAsProxy(serverDir, 0);
    }

    public static void stop() {
        StubServer.stopProxy();
    }

    /** Connected to Wi-Fi, or to no network at all. */
    public static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(wifi ? info : null);
    }

    /** The server's stored data (data.json). */
    public static JSONObject serverData() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(new File(serverDir, "data.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /** The server's stored user with this phone. */
    public static JSONObject serverUser(String phone) throws Exception {
        for (Object u : serverData().getJSONObject("users").values()) {
            if (phone.equals(((JSONObject) u).getString("phone"))) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    /** Runs the main looper until done holds (30 s at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Logs in with phone through the login dialog on screen, as a user would. */
    public static void login(final String phone) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((TextView) dlg.findViewById(R.id.login_phone)).setText(phone);
        dlg.findViewById(R.id.login_get_code).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.smsCode(phone) != null;
            }
        });
        ((TextView) dlg.findViewById(R.id.login_code)).setText(StubServer.smsCode(phone));
        dlg.findViewById(R.id.login_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance(context).isLogin();
            }
        });
    }

    /** Logs in with phone from a screen, through the dialog the Mine tab opens. */
    public static void login(Context from, String phone) throws Exception {
        new UserLogic(from, "1003").showLoginDlg();
        login(phone);
    }

    /** Sends a request of the app's as its screens do, and returns the reply. */
    public static HttpResult send(IRequestParams params) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final List<HttpResult> replies = new ArrayList<HttpResult>();
        SmartCallReqParamsUtils.setCommonParams(params, app);
        new SmartCallPostRequest<IRequestParams>(SIDManager.getSID(app), new HttpRequestListener() {
            @Override
            public void onRequestResponse(HttpResult result, int errorType) {
                replies.add(result);
            }
        }, params).startRequest(app);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !replies.isEmpty();
            }
        });
        return replies.get(0);
    }

    /** Plays the system: runs the tasks the app handed to CoreService since the last call. */
    public static void runStartedTasks() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CoreService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** A screen holding the Mine tab, as the home screen's second page. */
    public static UserFragment mineTab() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment tab = new UserFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }
}
