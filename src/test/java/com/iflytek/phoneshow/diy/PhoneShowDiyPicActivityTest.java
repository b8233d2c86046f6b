/*
 * Drives the DIY show screen end to end under Robolectric, with the test acting both as the user
 * and as the system. setUp clears singletons left by earlier tests, starts StubServer as a proxy
 * on a free port, grants storage and camera permissions, installs MediaStoreProvider for the media
 * authority and binds the upload service. pickPhotos walks the album screen, deliver hands a
 * finished screen's result to its starter, runStartedService runs a service the app asked to
 * start, login completes the SMS dialog and tapText clicks by visible text. await drives the main
 * looper until a condition holds; results are read from the app's managers and from the server's
 * data.json through db, user, serverWork and assertStored.
 */
package com.iflytek.phoneshow.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.image.FrescoUtils;
import com.facebook.soloader.SoLoader;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.libframework.cropimage.CropImageActivity;
import com.iflytek.multiprocess.MultiprocessSharedPreferences;
import com.iflytek.phoneshow.activity.album.SelectPhotoActivity;
import com.iflytek.phoneshow.activity.album.SelectedPhoto;
import com.iflytek.phoneshow.module.upload.PSWUploadService;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.music.SelectMusicActivity;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.upload.DiyManager;
import com.iflytek.phoneshow.upload.PSUploadService;
import com.iflytek.phresanduser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * DIY shows against the replacement server: photos from the phone's album or camera, a ring from
 * the ring list; saved, set as local show and synced to the cloud, or uploaded and set as network
 * show (with a failed upload retried); refused without photo or name. The test plays the phone's part:
 * its media store, camera, and the system running the screens and services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneShowDiyPicActivityTest {
    /**
     * Holds both the server's files and the camera pictures; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File serverDir;
    private int port;
    private MediaStoreProvider media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons of an earlier test hold that test's application and its stored state.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        // DiyManager's instance and the multi-process preferences' cached instances are dropped
        // for the same reason.
        ReflectionHelpers.setStaticField(DiyManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(MultiprocessSharedPreferences.class, "instances").clear();
        // Test mode for SoLoader lets Fresco start without loading native libraries.
        SoLoader.setInTestMode();
        FrescoUtils.init(app);
        serverDir = tmp.newFolder("server");
        // Port 0 lets the server choose a free port; the chosen port is kept so a test can restart
        // the server on the same one.
        port = StubServer.startAsProxy(serverDir, 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registered under the authority "media", the one MediaStore uris use, so the app's media
        // queries and inserts reach this provider.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The system runs the background upload service when a screen binds it.
        PSWUploadService works = Robolectric.buildService(PSWUploadService.class).create().get();
        // Any bind to PSWUploadService now hands back this created instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PSWUploadService.class),
                works.onBind(null));
    }

    @After
    public void tearDown() {
        StubServer.stopProxy();
    }

    @Test
    public void diyShowFromTwoPhotosAndRingSetAsLocalShow() throws Exception {
        // Two pictures in the same Camera bucket, so pickPhotos finds them in the first album.
        addImage("beach.jpg");
        addImage("hill.jpg");
        PhoneShowDiyPicActivity diy = Robolectric.buildActivity(PhoneShowDiyPicActivity.class).setup().get();

        pickPhotos(diy, 2);
        assertEquals(2, fragment(diy).getPhotos().size());

        // psres_change opens the ring list; the screen is built from the recorded intent, as the
        // system would do.
        diy.findViewById(R.id.psres_change).performClick();
        Intent pick = shadowOf(diy).getNextStartedActivity();
        final SelectMusicActivity music = Robolectric.buildActivity(SelectMusicActivity.class, pick).setup().get();
        final android.support.v7.widget.RecyclerView rings = (android.support.v7.widget.RecyclerView) music.findViewById(R.id.recyclerView);
        // Waits for at least two rows, since the second row's ensure button is the ring chosen.
        await(() -> rings.getAdapter() != null && rings.getChildCount() > 1);
        rings.getChildAt(1).findViewById(R.id.ensure).performClick();
        deliver(music, diy, pick);
        assertTrue(((TextView) diy.findViewById(R.id.music_name)).getText().length() > 0);

        ((TextView) diy.findViewById(R.id.psres_edit_theme_name)).setText("Trip");
        // Saving asks for login first; after login the work is saved locally and the success toast
        // appears.
        diy.findViewById(R.id.save_theme).performClick();
        login(diy, "13800000001");
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        List<NetShowBean> works = DiyManager.getInstance(app).getDiyInfoList();
        assertEquals(1, works.size());
        assertEquals("Trip", works.get(0).name);

        // save_loc_show offers choices in a dialog; the one tapped sets both ring and picture.
        diy.findViewById(R.id.save_loc_show).performClick();
        tapText("同步设置铃声和图像");
        await(() -> "同步设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        NetShowBean local = UserManager.getInstance(app).getLocalShow();
        List<String> files = NetShowBean.splitFileName1(local.fileName);
        // Two photos give two files in the local show, each written with content.
        assertEquals(2, files.size());
        for (String f : files) {
            assertTrue(new File(f).length() > 0);
        }
        assertTrue(new File(local.ringPath).length() > 0);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // "Upload to the cloud?": the background service uploads the work and drops the local record.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        // The upload runs in the bound service; its success toast is awaited before the server
        // data is read.
        await(() -> "作品上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject work = serverWork(serverDir, "13800000001");
        assertEquals("Trip", work.getString("name"));
        assertStored(serverDir, work, 2);
        // After the upload the local list of DIY works is empty again.
        assertEquals(0, DiyManager.getInstance(app).getDiyInfoList().size());
    }

    @Test
    public void setAsNetworkShowUploadsRetriesAndRegisters() throws Exception {
        addImage("beach.jpg");
        addImage("hill.jpg");
        PhoneShowDiyPicActivity diy = Robolectric.buildActivity(PhoneShowDiyPicActivity.class).setup().get();
        pickPhotos(diy, 2);
        ((TextView) diy.findViewById(R.id.psres_edit_theme_name)).setText("Hills");
        // Setting as network show asks for login first.
        diy.findViewById(R.id.save_net_show).performClick();
        login(diy, "13800000002");
        // The server is unreachable: each file is tried six times, then the screen offers a retry.
        StubServer.stop();
        // PSUploadService is started, not bound, so it only runs once the test picks up the start
        // request and runs it.
        runStartedService(PSUploadService.class);
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "再试一次") != null);
        // The server comes back on the same port before the retry, so the second run can upload.
        StubServer.start(serverDir, port);
        tapText("再试一次");
        runStartedService(PSUploadService.class);
        await(() -> "网络秀设置成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject work = serverWork(serverDir, "13800000002");
        assertEquals("Hills", work.getString("name"));
        assertStored(serverDir, work, 2);
        // The server registers the uploaded work as this user's network show.
        assertEquals(work.getString("id"), user(serverDir, "13800000002").getString("netshow"));
    }

    @Test
    public void refusesWithoutPhotoOrName() throws Exception {
        addImage("beach.jpg");
        PhoneShowDiyPicActivity diy = Robolectric.buildActivity(PhoneShowDiyPicActivity.class).setup().get();
        // With no photo picked, saving is refused with the no-DIY toast.
        diy.findViewById(R.id.save_theme).performClick();
        assertEquals(diy.getString(R.string.no_diy_please_retry), ShadowToast.getTextOfLatestToast());
        pickPhotos(diy, 1);
        // With a photo but no name, the name reminder appears and no login dialog holding
        // login_phone is shown.
        diy.findViewById(R.id.save_net_show).performClick();
        assertEquals(View.VISIBLE, diy.findViewById(R.id.remind_name).getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.login_phone));
    }

    /**
     * Renaming the show replaces the old name: the new name is checked against the length limit on
     * its own, so a name within the limit is taken even when old and new together would exceed it.
     */
    @Test
    public void renamingTheShowKeepsTheNewName() throws Exception {
        PhoneShowDiyPicActivity diy = Robolectric.buildActivity(PhoneShowDiyPicActivity.class).setup().get();
        TextView name = (TextView) diy.findViewById(R.id.psres_edit_theme_name);
        // Each name is six characters long.
        name.setText("夏日海边旅行");
        name.setText("冬日雪山旅行");
        assertEquals("冬日雪山旅行", name.getText().toString());
    }

    @Test
    public void photoFromCameraIsCropped() throws Exception {
        PhoneShowDiyPicActivity diy = Robolectric.buildActivity(PhoneShowDiyPicActivity.class).setup().get();
        // A phone without a camera app: the app says so and stays up.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        diy.findViewById(R.id.add_diy_pic).performClick();
        tapText("拍照");
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        // Off again, so the next start is recorded instead of checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        diy.findViewById(R.id.add_diy_pic).performClick();
        tapText("拍照");
        // The phone's camera writes its picture where the app asked.
        Intent shot = shadowOf(diy).getNextStartedActivity();
        // The app asks for a picture capture with an output uri; that uri must be one of
        // MediaStoreProvider's rows, since media.file reads its last segment as the row number.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // An 80 by 60 JPEG is written to that file, where the camera would put the shot.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", media.file(out));
        // RESULT_OK with no data: the picture is only in the output file, and the app then starts
        // the crop screen.
        shadowOf(diy).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = shadowOf(diy).getNextStartedActivity();
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, crop)
                .setup().windowFocusChanged(true);
        final CropImageActivity cropper = controller.get();
        // The crop image loads in the background; its drawable appears once it is ready.
        await(() -> ((ImageView) cropper.findViewById(R.id.corp_iamge)).getDrawable() != null);
        cropper.findViewById(R.id.rightBtn).performClick();
        // The cropper saves and finishes on a worker thread; the system then destroys it (which
        // closes its progress dialog) before the screen below runs on.
        for (long end = System.currentTimeMillis() + 20000; !cropper.isFinishing(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // Destroying the crop screen closes its progress dialog before its result is handed back.
        controller.pause().stop().destroy();
        deliver(cropper, diy, crop);
        List<String> photos = fragment(diy).getPhotos();
        assertEquals(1, photos.size());
        // One cropped photo, written with content.
        assertTrue(new File(photos.get(0)).length() > 0);
    }

    @Test
    public void photoTurnedInTheCropScreenIsSavedTurned() throws Exception {
        addImage("beach.jpg");
        PhoneShowDiyPicActivity diy = Robolectric.buildActivity(PhoneShowDiyPicActivity.class).setup().get();
        // The album step opens the chosen photo's crop view, turns it once to the right and
        // completes the crop.
        pickPhotos(diy, 1, album -> {
            final AdapterView<?> selected = (AdapterView<?>) album.findViewById(R.id.selectList);
            final SelectedPhoto[] photo = new SelectedPhoto[1];
            // The item is stored in photo[0] as a side effect of the condition, once it has a
            // destination path.
            await(() -> selected.getChildCount() > 0
                    && (photo[0] = (SelectedPhoto) selected.getItemAtPosition(0)).getDestinationPath() != null);
            selected.performItemClick(selected.getChildAt(0), 0, 0);
            await(() -> album.findViewById(R.id.corp_iamge) != null
                    && ((ImageView) album.findViewById(R.id.corp_iamge)).getDrawable() != null);
            album.findViewById(R.id.rightRotateBtn).performClick();
            album.findViewById(R.id.right_btn).performClick();
            // The crop view is gone from the album once the crop is done.
            await(() -> album.findViewById(R.id.corp_iamge) == null);
            // The photo now stands for the crop saved with the turn (its pixels are not drawn
            // without native graphics, which not every machine loads).
            assertEquals(90, photo[0].getRotate());
            assertTrue(new File(photo[0].getDestinationPath()).length() > 0);
        });
    }

    /** Waits until the app starts service cls, then runs it as the system would. */
    void runStartedService(final Class<? extends android.app.Service> cls) throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> {
            // Takes started-service intents off the queue until one names cls; other intents are
            // dropped, and started[0] keeps the match across polls.
            for (Intent i; started[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                started[0] = cls.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return started[0] != null;
        });
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(cls, started[0]).create().startCommand(0, 1);
    }

    static JSONObject db(File serverDir) throws Exception {
        // Reads data.json afresh on each call, so it shows the server's latest write.
        return JSON.parseObject(new String(Files.readAllBytes(new File(serverDir, "data.json").toPath()), "UTF-8"));
    }

    static JSONObject user(File serverDir, String phone) throws Exception {
        for (Object u : db(serverDir).getJSONObject("users").values()) {
            if (phone.equals(((JSONObject) u).getString("phone"))) {
                return (JSONObject) u;
            }
        }
        // A missing user fails the test instead of returning null.
        throw new AssertionError("no user " + phone);
    }

    /** The one work the replacement server holds for phone. */
    public static JSONObject serverWork(File serverDir, String phone) throws Exception {
        JSONArray works = user(serverDir, phone).getJSONArray("works");
        // Exactly one work; its id in works points into the server's shows.
        assertEquals(1, works.size());
        return db(serverDir).getJSONObject("shows").getJSONObject(works.getString(0));
    }

    /** The work's count files are stored on the server. */
    public static void assertStored(File serverDir, JSONObject work, int count) {
        JSONArray urls = work.getJSONArray("rsurl");
        // The number of stored urls must equal count.
        assertEquals(count, urls.size());
        for (Object url : urls) {
            // Keeps the part after "/files/": a url ending in /files/show/w1/a.jpg is looked up as
            // serverDir/files/show/w1/a.jpg.
            String rel = ((String) url).substring(((String) url).indexOf("/files/") + "/files/".length());
            assertTrue(url + " stored", new File(serverDir, "files/" + rel).length() > 0);
        }
    }

    /** Opens the album from the DIY screen, picks the first count photos and returns them. */
    static void pickPhotos(Activity diy, int count) throws Exception {
        pickPhotos(diy, count, album -> { });
    }

    /** The same, with what the user does in the album before completing it. */
    static void pickPhotos(Activity diy, int count, AlbumStep before) throws Exception {
        // The add button opens a choice dialog; the album option starts SelectPhotoActivity, built
        // here from the recorded intent.
        diy.findViewById(R.id.add_diy_pic).performClick();
        tapText("从相册选择");
        Intent pick = shadowOf(diy).getNextStartedActivity();
        final SelectPhotoActivity album = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        final ListView albums = (ListView) album.findViewById(R.id.bucket_list);
        // The album list loads in the background; the first album is opened.
        await(() -> albums.getCount() > 0);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView photos = (ListView) album.findViewById(R.id.list);
        // Photos are laid out four to a row and the row at index 1 is used, so count may be at
        // most four.
        await(() -> photos.getChildCount() > 1);
        ViewGroup row = (ViewGroup) photos.getChildAt(1);
        int[] cells = {R.id.pic1, R.id.pic2, R.id.pic3, R.id.pic4};
        for (int i = 0; i < count; i++) {
            row.findViewById(cells[i]).performClick();
        }
        before.run(album);
        // Completes inside await, clicking again on each poll until the album screen finishes.
        await(() -> {
            album.findViewById(R.id.btnComplete).performClick();
            return album.isFinishing();
        });
        deliver(album, diy, pick);
    }

    /** What the user does in the album. */
    interface AlbumStep {
        void run(SelectPhotoActivity album) throws Exception;
    }

    static com.iflytek.phoneshow.diy.fragment.SelectPhotosFragment fragment(PhoneShowDiyPicActivity diy) {
        // The picked photos are held by the SelectPhotosFragment in the showView container of the
        // support fragment manager.
        return (com.iflytek.phoneshow.diy.fragment.SelectPhotosFragment) diy.getSupportFragmentManager()
                .findFragmentById(R.id.showView);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void deliver(Activity child, Activity parent, Intent started) {
        // The result code and data are those the finished screen set; idling lets the parent act
        // on them.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login dialog that is showing, as a user would. */
    public static void login(final Activity a, final String phone) throws Exception {
        // Idles first so the login dialog is shown and is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((TextView) dlg.findViewById(R.id.login_phone)).setText(phone);
        // Asking for a code makes the server record one for this phone, which the test reads back
        // instead of an SMS.
        dlg.findViewById(R.id.login_get_code).performClick();
        await(() -> StubServer.smsCode(phone) != null);
        ((TextView) dlg.findViewById(R.id.login_code)).setText(StubServer.smsCode(phone));
        dlg.findViewById(R.id.login_ok).performClick();
        // Login finishes in the background; waits until UserManager reports it.
        await(() -> UserManager.getInstance(a).isLogin());
    }

    /** Taps the view showing text in the latest dialog. */
    static void tapText(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        // An item inside an AdapterView goes through performItemClick so the list's item listener
        // fires; a plain performClick would not reach it.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; null when none
     * matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until done is true (20 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        // A 20 second deadline on the wall clock; the test fails once it passes.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper's clock by 100 ms, running what falls due; the short sleep
            // gives background threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Writes a JPEG into the camera folder and adds it to the media store, as the phone's camera does. */
    void addImage(String name) throws Exception {
        // The picture goes into DCIM under the temporary root, where the album finds it through
        // the media store.
        File f = new File(tmp.getRoot(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // One pixel takes its colour from the low 24 bits of the name's hash, so each name gives
        // different image bytes.
        img.setRGB(3, 3, name.hashCode() & 0xffffff);
        ImageIO.write(img, "jpg", f);
        // The columns the album reads; every image shares bucket "cam", shown as Camera, so all
        // fall into one album.
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("bucket_id", "cam");
        v.put("bucket_display_name", "Camera");
        // date_modified is in seconds and datetaken in milliseconds.
        v.put("date_modified", f.lastModified() / 1000);
        v.put("datetaken", f.lastModified());
        v.put("title", name);
        v.put("_size", f.length());
        app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** The phone's media store: rows kept per table (images, thumbnails, audio); "col=?" selections. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * One list for all tables; each row is tagged with its uri path under "table", and its _id
         * is its position plus one.
         */
        private final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<ContentValues> found = new ArrayList<ContentValues>();
            for (ContentValues row : rows) {
                // Rows match the uri's path; a selection matches only in the form "column=?",
                // compared with args[0], and any other selection matches no row.
                if (uri.getPath().equals(row.getAsString("table")) && (selection == null
                        || (selection.matches("\\w+=\\?") && args[0].equals(row.getAsString(selection.split("=")[0]))))) {
                    // Added at the front, so the newest rows come first.
                    found.add(0, row);
                }
            }
            if (projection == null) {
                // Without a projection only _id and _data are returned.
                projection = new String[]{"_id", "_data"};
            }
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues row : found) {
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row lacks comes back as null.
                    out[i] = row.get(projection[i]);
                }
                c.addRow(out);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // _id equals the new row's position plus one: the third insert gets id 3, its uri ends
            // in /3, and file reads rows.get(2).
            row.put("_id", rows.size() + 1);
            row.put("table", uri.getPath());
            rows.add(row);
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }

        /** The media scanner: registers a file and hands back its content uri. */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Whatever the method, the file in arg is added as an image and its new uri is
            // returned under EXTRA_STREAM.
            ContentValues v = new ContentValues();
            v.put("_data", arg);
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
            return out;
        }

        /** The file of a row's content uri. */
        File file(Uri uri) {
            // Only uris returned by insert map back to a row; the last segment minus one is the
            // row index.
            return new File(rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1).getAsString("_data"));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed, so row ids stay equal to positions plus one.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
