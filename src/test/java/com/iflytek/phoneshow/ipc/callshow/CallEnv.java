package com.iflytek.phoneshow.ipc.callshow;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.constant.FileConstant;
import com.iflytek.phoneshow.data.TelNoDB;
import com.iflytek.phoneshow.ipc.floatview.FloatViewLocalManager;
import com.iflytek.phoneshow.ipc.floatview.FloatViewService;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.services.PhoneNumberLocManager;
import com.iflytek.phoneshow.services.PhoneShowAlertWindowManager;
import com.iflytek.phoneshow.views.ThemeShowView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of the call-show tests: the system's and the phone's part around the app's call-show
 * chain. Under Robolectric all processes are this one, so the float-view service's binder reaches
 * the app as its local object; AsyncTasks run at once, so a lookup has ended when its call returns.
 */
public final class CallEnv {
    private CallEnv() {
    }

    public static Application app;

    /**
     * Clears the chain's singletons that an earlier test left behind, lays the app's files out under
     * this test's storage with the shipped number-location database unpacked, as at the app's start,
     * creates the float-view service that the app binds on a call and, for incoming calls,
     * CallShowService2, which hears the call state.
     */
    public static void start(boolean incoming) throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException e) {
            // The app bound CallShowService2 while starting, before a test could hand over its binder.
        }
        clear(FloatViewLocalManager.class, "_instance");
        clear(PhoneShowAlertWindowManager.class, "mWindowManager");
        clear(PhoneShowAlertWindowManager.class, "currentShowView");
        clear(PhoneNumberLocManager.class, "instance");
        PhoneShowAPIImpl.checkAndMkdir(0);
        TelNoDB.closeDB();
        new File(FileConstant.getDbFilePath(), "TelNo.db").delete();
        PhoneNumberLocManager.getInstance(app).initTelNoDB();
        FloatViewService floatView = Robolectric.buildService(FloatViewService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FloatViewService.class),
                new ComponentName(app, FloatViewService.class), floatView.onBind(null));
        if (incoming) {
            Robolectric.buildService(CallShowService2.class).create();
        }
    }

    /** The phone's call state as TelephonyManager reports it (the number only while ringing). */
    public static void phone(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
    }

    /** Runs the main looper and its clock for the given milliseconds. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The show in the overlay window now on screen, or null. */
    public static ThemeShowView window() {
        ThemeShowView view = PhoneShowAlertWindowManager.getCurrentShowView();
        return view != null && view.isShown() ? view : null;
    }

    /** A show of the given type ("1" video, else pictures) whose files are made in dir. */
    public static NetShowBean show(File dir, String phone, String resType, String... names) throws Exception {
        String[] files = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            new FileOutputStream(f).close();
            files[i] = f.getAbsolutePath();
        }
        NetShowBean show = new NetShowBean();
        show.phoneNumber = phone;
        show.resType = resType;
        show.fileName = NetShowBean.buildFileName(files);
        return show;
    }

    /** The first view of the given type in v's tree, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first text view showing text in v's tree, or null. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of every text view in v's tree. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
