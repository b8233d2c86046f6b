package com.iflytek.phoneshow.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer;

/**
 * The program's start (the host's part): {@code mvn -B -q test -Dtest=PhoneShowStart
 * -Djvm=src/test/bin/java -Dsteps="wait:3;tap:…"}. It starts the replacement server as the JVM's
 * HTTP proxy, sets the phone up (Wi-Fi, contacts and media), launches the app as the home screen
 * does and plays the system's part: activities, services (one instance each, started and bound),
 * broadcasts, alarms and the clock, and the phone's calls. After the start and after each step of
 * {@code steps} (";"-separated: tap:&lt;id or text&gt;, swipe:&lt;id or text&gt;=left|right|up|down,
 * type:&lt;id&gt;=&lt;text or sms:&lt;number&gt;&gt;, back, wait:&lt;s&gt;, ring:&lt;number&gt;, answer, hangup,
 * dial:&lt;number&gt;, contact:&lt;name&gt;=&lt;number&gt; (leading ones before the app starts), photo:&lt;path&gt;,
 * notification:&lt;title or text&gt;; -Dmaker=&lt;brand&gt;
 * names the phone's maker) it prints what the screen shows, and
 * writes target/screens/NN-step.png where native graphics load. -Dlogcat=true prints the app's log.
 */
@RunWith(PhoneShowStart.Runner.class)
@Config(shadows = {PhoneShowStart.SystemContext.class, PhoneShowStart.NativeMemory.class, PhoneShowStart.NativeBitmaps.class},
        qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = {"com.facebook.imagepipeline.memory", "com.facebook.imagepipeline.nativecode"})
public class PhoneShowStart {
    private static final List<Screen> task = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final Map<String, IBinder> binders = new HashMap<>();
    private static final Set<String> started = new HashSet<>();
    private static final Map<ServiceConnection, String> connections = new HashMap<>();
    private static Application app;
    private static String number = "";
    private static int shot;
    private static int toasts;
    private static String last;
    private static long minute;
    private static int startId;
    private static boolean background;
    /** The latest photo: step's picture in the media provider, which the phone's gallery picks. */
    private static Uri photo;

    /** Robolectric, with native graphics where its native runtime exists (x86_64, macOS). */
    public static class Runner extends RobolectricTestRunner {
        static {
            if (System.getProperty("robolectric.graphicsMode") == null && (System.getProperty("os.arch").matches("amd64|x86_64")
                    || System.getProperty("os.name").startsWith("Mac"))) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    /** An activity of the task: its controller, the intent that started it, the caller's request code (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> c;
        final Intent intent;
        final int request;

        Screen(ActivityController<? extends Activity> c, Intent intent, int request) {
            this.c = c;
            this.intent = intent;
            this.request = request;
        }
    }

    /** Starts the replacement server with a fresh data folder and sends the JVM's HTTP through it, before the app starts. */
    @BeforeClass
    public static void server() throws IOException {
        File data = new File("target/start-server");
        for (File old : new File[]{data, new File("target/screens")}) {
            if (old.exists()) {
                Files.walk(old.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        int port = StubServer.startAsProxy(data, 0);
        ShadowAlarmManager.setAutoSchedule(true);
        // The phone's player plays every clip for 10 s (Robolectric plays no media).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        System.setErr(new PrintStream(System.err, true) {
            @Override
            public PrintStream format(String format, Object... args) {
                // Robolectric's own trace of every broadcast, not the app's output.
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
        System.out.println("[host] server on 127.0.0.1:" + port + " as the HTTP proxy, data in " + data);
        try {
            String name = new String(Files.readAllBytes(new File("/proc/self/cmdline").toPath()), "UTF-8").split("\0")[0];
            background = name.startsWith("com.iflytek.phoneshow.app:");
            if (!name.startsWith("com.iflytek.phoneshow.app")) {
                System.out.println("[host] this JVM runs as " + name + ", not as the app's main process: add -Djvm=src/test/bin/java");
            } else if (background) {
                System.out.println("[host] the app's " + name + " process runs alone, as the phone starts it for its services: no screen is launched");
            }
        } catch (IOException e) {
            System.out.println("[host] no /proc here, so the app cannot tell which process it runs in");
        }
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("logcat")) {
            ShadowLog.stream = System.out;
        }
        ShadowView.setUseRealViewAnimations(true); // they run in the frames the windows draw, as on a phone
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (System.getProperty("maker") != null) { // the phone's maker, e.g. -Dmaker=Xiaomi
            ShadowBuild.setManufacturer(System.getProperty("maker"));
            ShadowBuild.setBrand(System.getProperty("maker"));
        }
        File disk = app.getFilesDir();
        ShadowStatFs.registerStats("/", (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneData.class, MediaStore.AUTHORITY);
        List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("steps", "").split(";")));
        while (!steps.isEmpty() && steps.get(0).trim().startsWith("contact:")) { // the phone has its contacts before the app starts
            System.out.println("== " + steps.get(0).trim() + " ==");
            step(steps.remove(0).trim());
        }
        String done = "start";
        System.out.println("== start ==");
        try {
            if (!background) {
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), -1);
            }
            run(500);
            for (String step : steps) {
                if (!step.trim().isEmpty()) {
                    show(done);
                    done = step.trim();
                    System.out.println("== " + done + " ==");
                    step(done);
                    run(1000);
                }
            }
        } finally {
            show(done);
        }
    }

    /** One thing a user or the phone does. */
    private static void step(String step) throws Exception {
        String[] s = step.split(":", 2);
        String arg = s.length > 1 ? s[1] : "";
        String[] kv = arg.split("=", 2);
        switch (s[0]) {
            case "wait": run((long) (Double.parseDouble(arg) * 1000)); break;
            case "tap": touch(find(arg), 0, 0); break;
            case "swipe": touch(find(kv[0]), kv[1].equals("left") ? -1 : kv[1].equals("right") ? 1 : 0, kv[1].equals("up") ? -1 : kv[1].equals("down") ? 1 : 0); break;
            case "type": // "sms:<number>" is the code the server's sign-in service sent to that phone
                ((TextView) find(kv[0])).setText(kv[1].startsWith("sms:") ? StubServer.smsCode(kv[1].substring(4)) : kv[1]);
                break;
            case "back": back(); break;
            case "rotate": task.get(task.size() - 1).c.recreate(); break; // no screen of the app handles the turn itself
            case "ring": number = arg; call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING); break;
            case "answer": call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK); break;
            case "hangup": call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE); break;
            case "dial": // the outgoing-call broadcast, then the phone goes off-hook
                number = arg;
                app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, arg), null);
                idle();
                call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
                break;
            case "contact": {
                ContentValues v = new ContentValues();
                v.put("display_name", kv[0]);
                v.put("data1", kv[1]);
                app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
                break;
            }
            case "photo": {
                File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                File f = new File(camera, new File(arg).getName());
                camera.mkdirs();
                Files.copy(new File(arg).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                ContentValues v = new ContentValues();
                v.put("_data", f.getPath());
                v.put("title", f.getName());
                v.put("_size", f.length());
                v.put("bucket_id", String.valueOf(camera.getPath().toLowerCase().hashCode()));
                v.put("bucket_display_name", camera.getName());
                v.put("date_modified", System.currentTimeMillis() / 1000);
                v.put("datetaken", System.currentTimeMillis());
                photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
                break;
            }
            case "notification": tapNotification(arg); break;
            default: System.out.println("[host] unknown step " + step);
        }
    }

    /** The phone's call state: the PHONE_STATE broadcast and every TelephonyManager's listeners. */
    private static void call(int state, String extra) {
        Set<TelephonyManager> phones = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Context> contexts = new ArrayList<>();
        contexts.add(app);
        for (Screen s : task) {
            contexts.add(s.c.get());
        }
        for (ServiceController<? extends Service> s : services.values()) {
            contexts.add(s.get());
        }
        for (Context c : contexts) {
            phones.add((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
        }
        for (TelephonyManager tm : phones) {
            shadowOf(tm).setCallState(state, number);
        }
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** Lets ms of the phone's time pass in 100 ms slices, in step with real time (the app's threads run on it), doing the system's part. */
    private static void run(long ms) throws Exception {
        long begin = System.nanoTime() / 1000000;
        long up = SystemClock.uptimeMillis();
        for (long t = 0; t <= ms; t += 100) {
            do {
                idle();
            } while (system());
            if (t < ms) {
                Thread.sleep(Math.max(0, begin + t + 100 - System.nanoTime() / 1000000));
                ShadowSystemClock.advanceBy(Math.max(0, up + t + 100 - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
                draw(false);
            }
            if (System.currentTimeMillis() / 60000 != minute) {
                minute = System.currentTimeMillis() / 60000;
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            }
        }
    }

    /** Runs the main looper's due tasks while the phone's clock moves on with real time, as a phone's does (a task that posts itself again, as an animation does, comes to its end). */
    private static void idle() {
        long real = System.nanoTime();
        while (!shadowMainLooper().isIdle()) {
            shadowMainLooper().runOneTask();
            long ms = (System.nanoTime() - real) / 1000000;
            ShadowSystemClock.advanceBy(ms, TimeUnit.MILLISECONDS);
            real += ms * 1000000;
        }
    }

    /** The system's part after the app ran: starts the activities it asked for, ends finished ones and self-stopped services. */
    private static boolean system() throws Exception {
        boolean changed = false;
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            starts.add(0, r); // Robolectric hands the newest first; they start in the order the app asked (startActivities)
        }
        for (ShadowActivity.IntentForResult r : starts) {
            launch(r.intent, r.requestCode);
            changed = true;
        }
        for (int k = task.size() - 1; k >= 0; k--) {
            if (k < task.size() && task.get(k).c.get().isFinishing()) {
                finish(k);
                changed = true;
            }
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Wall-clock alarms come due by the phone's wall clock (Robolectric counts them on its uptime clock).
            if ((a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP) && a.operation != null
                    && a.triggerAtTime <= System.currentTimeMillis()) {
                alarms.cancel(a.operation);
                a.operation.send();
                changed = true;
            }
        }
        for (String name : new ArrayList<>(started)) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stop(name);
                changed = true;
            }
        }
        return changed;
    }

    /** Starts the app's activity for an intent on top of the task (an existing singleTask/CLEAR_TOP one comes back instead). */
    private static void launch(Intent intent, int request) throws Exception {
        ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
        if (request >= 0 && (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
                && (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(intent.getData()) || "image/*".equals(intent.getType()))) {
            // The phone's gallery: the user picks the latest photo, or backs out when there is none.
            System.out.println("[system] the gallery picks " + photo + " for " + intent);
            shadowOf(task.get(task.size() - 1).c.get()).receiveResult(intent, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    photo == null ? null : new Intent().setData(photo));
            return;
        }
        if (r == null || !app.getPackageName().equals(r.activityInfo.packageName)) {
            System.out.println("[system] not an app screen, left to the phone: " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(r.activityInfo.name).asSubclass(Activity.class);
        for (int k = 0; k < task.size(); k++) {
            if (task.get(k).c.get().getClass() == cls && (r.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                Screen back = task.get(k);
                while (task.size() > k + 1) {
                    task.get(task.size() - 1).c.get().finish();
                    finish(task.size() - 1);
                }
                back.c.newIntent(intent);
                return;
            }
        }
        Screen below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null) {
            below.c.pause().windowFocusChanged(false);
        }
        task.add(new Screen(Robolectric.buildActivity(cls, intent), intent, request));
        task.get(task.size() - 1).c.setup().windowFocusChanged(true);
        if (below != null) {
            below.c.stop();
        }
    }

    /** Ends a finished activity; when it was on top, the one below gets its result and comes back. */
    private static void finish(int k) {
        Screen s = task.remove(k);
        if (k == task.size()) {
            s.c.pause();
            if (!task.isEmpty()) {
                Screen below = task.get(task.size() - 1);
                if (s.request >= 0) {
                    shadowOf(below.c.get()).receiveResult(s.intent, shadowOf(s.c.get()).getResultCode(), shadowOf(s.c.get()).getResultIntent());
                }
                below.c.restart().resume().topActivityResumed(true).windowFocusChanged(true);
            }
        }
        s.c.stop().destroy();
    }

    /** The user's finger on a view: down at its middle, moved by (dx, dy) times half its size, up. */
    private static void touch(View v, float dx, float dy) {
        if (v.getWidth() == 0) {
            v.performClick();
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10 && (dx != 0 || dy != 0); k++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * k, MotionEvent.ACTION_MOVE,
                    x + dx * k * (v.getWidth() / 2f - 1) / 10, y + dy * k * (v.getHeight() / 2f - 1) / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP,
                x + dx * (v.getWidth() / 2f - 1), y + dy * (v.getHeight() / 2f - 1), 0));
    }

    /** The user taps the notification whose title or text is what; an auto-cancel one goes away. */
    private static void tapNotification(String what) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (what.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || what.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(sbn.getTag(), sbn.getId());
                }
                n.contentIntent.send();
                return;
            }
        }
        throw new IllegalArgumentException("no notification is called " + what);
    }

    /** The back key, to the topmost window that takes keys. */
    private static void back() {
        View focused = null;
        for (View w : windows()) {
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                focused = w;
            }
        }
        if (focused != null) {
            focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** The windows on the screen, bottom first: the top activity's and every dialog, popup and overlay window. */
    private static List<View> windows() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        Set<View> hidden = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int k = 0; k < task.size() - 1; k++) {
            hidden.add(task.get(k).c.get().getWindow().peekDecorView());
        }
        List<View> shown = new ArrayList<>();
        for (View r : roots) {
            if (!hidden.contains(r) && r.getVisibility() == View.VISIBLE) {
                shown.add(r);
            }
        }
        return shown;
    }

    /** The view on the screen (topmost window first) whose id name or text is what. */
    private static View find(String what) {
        List<View> w = windows();
        for (int k = w.size() - 1; k >= 0; k--) {
            View v = find(w.get(k), what);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("nothing on the screen is called " + what);
    }

    private static View find(View v, String what) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (what.equals(idName(v)) || (v instanceof TextView && what.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            View found = find(((ViewGroup) v).getChildAt(k), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Prints what the screen shows after a step and, with native graphics, writes it as a PNG named after the step. */
    private static void show(String title) {
        StringBuilder screen = new StringBuilder(task.isEmpty() ? "(the phone's home screen)\n"
                : "screen " + task.get(task.size() - 1).c.get().getClass().getName() + "\n");
        for (View r : windows()) {
            int type = ((WindowManager.LayoutParams) r.getLayoutParams()).type;
            if (type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                screen.append(type >= 2000 ? "overlay window" : type >= 1000 ? "popup" : "dialog")
                        .append(r.getClass().getSimpleName().equals("DecorView") ? "" : " " + r.getClass().getSimpleName()).append('\n');
            }
            tree(r, "  ", screen);
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            CharSequence head = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            screen.append("notification ").append(head == null ? "" : head + ": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        System.out.print(screen.toString().equals(last) ? "(screen as before)\n" : screen);
        last = screen.toString();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            File f = new File("target/screens", String.format("%02d-%s.png", shot++, title.replaceAll("[^\\p{L}\\p{N}.-]+", "_")));
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                draw(true).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Throwable e) {
                System.out.println("[host] no picture: " + e);
            }
        }
    }

    /** Draws the windows, bottom first, as the display does for each frame (scrolls and animations move on in draw). */
    private static Bitmap draw(boolean pixels) {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap b = pixels ? Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888) : null;
        Picture frame = new Picture();
        Canvas c = pixels ? new Canvas(b) : frame.beginRecording(dm.widthPixels, dm.heightPixels);
        c.drawColor(Color.BLACK);
        for (View r : windows()) {
            int[] at = new int[2];
            r.getLocationOnScreen(at);
            c.save();
            c.translate(at[0], at[1]);
            // The frame's time, which the window sets before each frame it draws: view animations run on it.
            ReflectionHelpers.setField(ReflectionHelpers.getField(r, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            r.draw(c);
            c.restore();
        }
        if (!pixels) {
            frame.endRecording();
        }
        return b;
    }

    /** One line per view on the screen that has a text or an id of the app, indented by nesting. */
    private static void tree(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        String id = idName(v);
        if ((text != null && text.length() > 0) || (id != null && v.getId() >>> 24 == 0x7f)) {
            out.append(indent).append(v.getClass().getSimpleName()).append(id == null ? "" : " #" + id)
                    .append(text == null || text.length() == 0 ? "" : " \"" + text.toString().replace('\n', ' ') + "\"")
                    .append(v instanceof Checkable && ((Checkable) v).isChecked() ? " [on]" : "").append(v.isEnabled() ? "" : " (disabled)").append('\n');
            indent += "  ";
        }
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            tree(((ViewGroup) v).getChildAt(k), indent, out);
        }
    }

    /** Creates a service on first use (onCreate), as the system does in the service's process; lifecycle calls go straight to it (a controller would run the looper in between). */
    private static Service service(ComponentName c, Intent intent) throws ClassNotFoundException {
        ServiceController<? extends Service> s = services.get(c.getClassName());
        if (s == null) {
            s = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), intent);
            services.put(c.getClassName(), s);
            running();
            s.get().onCreate();
        }
        return s.get();
    }

    /** Stops a started service; it ends (onDestroy) once nothing is bound to it. */
    private static void stop(String name) {
        started.remove(name);
        if (!connections.containsValue(name) && services.containsKey(name)) {
            services.remove(name).get().onDestroy();
            binders.remove(name);
            running();
        }
    }

    /** The running-services list that ActivityManager gives. */
    private static void running() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            info.pid = android.os.Process.myPid();
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /**
     * The system's side of starting, stopping, binding and unbinding services, for every context of
     * the app: one instance per service, created, started and bound on the main thread.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class SystemContext extends ShadowContextImpl {
        private static final Handler main = new Handler(Looper.getMainLooper());

        private static ComponentName resolve(Intent intent) {
            ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (r == null) {
                System.out.println("[system] no such service: " + intent);
            }
            return r == null ? null : new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            ComponentName c = resolve(intent);
            if (c != null) {
                main.post(() -> {
                    try {
                        service(c, intent);
                        started.add(c.getClassName());
                        services.get(c.getClassName()).get().onStartCommand(intent, 0, ++startId);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            return c;
        }

        @Implementation
        protected ComponentName startForegroundService(Intent intent) {
            return startService(intent);
        }

        @Implementation
        protected boolean stopService(Intent intent) {
            ComponentName c = resolve(intent);
            if (c != null) {
                main.post(() -> stop(c.getClassName()));
            }
            return c != null;
        }

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ComponentName c = resolve(intent);
            if (c != null) {
                main.post(() -> {
                    try {
                        if (services.containsKey(c.getClassName()) || (flags & Context.BIND_AUTO_CREATE) != 0) {
                            Service s = service(c, intent);
                            if (!binders.containsKey(c.getClassName())) {
                                binders.put(c.getClassName(), s.onBind(intent));
                            }
                            connections.put(connection, c.getClassName());
                            connection.onServiceConnected(c, binders.get(c.getClassName()));
                        }
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            return c != null;
        }

        @Implementation
        protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
            return bindService(intent, connection, flags);
        }

        @Implementation
        protected boolean bindServiceAsUser(Intent intent, ServiceConnection connection, int flags, UserHandle user) {
            return bindService(intent, connection, flags);
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            main.post(() -> {
                String name = connections.remove(connection);
                if (name != null && !connections.containsValue(name)) {
                    services.get(name).get().onUnbind(new Intent().setComponent(new ComponentName(app, name)));
                    if (!started.contains(name)) {
                        stop(name);
                    }
                }
            });
        }
    }

    /**
     * The native side of Fresco's image memory (libimagepipeline.so on a phone, which cannot load
     * here): blocks of Java memory, each at its own address range.
     */
    @Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
    public static class NativeMemory {
        private static final Map<Long, byte[]> blocks = new ConcurrentHashMap<>();
        private static final AtomicLong next = new AtomicLong();

        private static byte[] block(long address) {
            return blocks.get(address & ~0xffffffffL);
        }

        @Implementation
        protected static long nativeAllocate(int size) {
            long address = next.incrementAndGet() << 32;
            blocks.put(address, new byte[size]);
            return address;
        }

        @Implementation
        protected static void nativeFree(long address) {
            blocks.remove(address);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
            System.arraycopy(block(address), (int) address, array, offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
            System.arraycopy(array, offset, block(address), (int) address, count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            System.arraycopy(block(from), (int) from, block(to), (int) to, count);
        }

        @Implementation
        protected static byte nativeReadByte(long address) {
            return block(address)[(int) address];
        }
    }

    /** The native bitmap copy of Fresco's postprocessors (libimagepipeline.so on a phone). */
    @Implements(className = "com.facebook.imagepipeline.nativecode.Bitmaps", isInAndroidSdk = false)
    public static class NativeBitmaps {
        @Implementation
        protected static void nativeCopyBitmap(Bitmap to, int toStride, Bitmap from, int fromStride, int rows) {
            int[] pixels = new int[from.getWidth() * rows];
            from.getPixels(pixels, 0, from.getWidth(), 0, 0, from.getWidth(), rows);
            to.setPixels(pixels, 0, from.getWidth(), 0, 0, from.getWidth(), rows);
        }
    }

    /**
     * The phone's contacts and media providers as far as the app reads them: phone numbers
     * (data/phones, data/phones/filter/&lt;number&gt;), images, thumbnails and audio, one SQLite table each,
     * and each row's file.
     */
    public static class PhoneData extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, photo_thumb_uri TEXT)");
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER, mime_type TEXT,"
                    + " bucket_id TEXT, bucket_display_name TEXT, date_modified INTEGER, datetaken INTEGER)");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER)");
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER, mime_type TEXT,"
                    + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
            return true;
        }

        private static String table(Uri uri) {
            List<String> p = uri.getPathSegments();
            return p.contains("phones") ? "phones" : p.contains("thumbnails") ? "thumbnails" : p.contains("images") ? "images" : p.contains("audio") ? "audio" : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String last = uri.getLastPathSegment();
            if (uri.getPathSegments().contains("filter")) {
                selection = "replace(replace(data1, ' ', ''), '-', '') = ?";
                args = new String[]{last.replace(" ", "").replace("-", "")};
            } else if (last != null && last.matches("\\d+")) {
                selection = "_id = ?";
                args = new String[]{last};
            }
            return table(uri) == null ? null : db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
            getContext().getContentResolver().notifyChange(uri, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int rows = db.update(table(uri), values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int rows = db.delete(table(uri), selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        }

        /** A row's file (an image's picture), read-only, as the media provider hands it out. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (c == null || !c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** The scan the system asks for when an app hands a file uri to another (the camera's output): a new image row. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ContentValues v = new ContentValues();
            v.put("_data", arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
            return out;
        }
    }
}
