/*
 * Drives the static PhoneShowAPI facade once the application's asynchronous initialisation has
 * finished, which the @Before method waits for. One test sets the share and drag flags and builds
 * themes from a picture, a picture list and a video, reading back the theme.json each one writes.
 * It then makes the single-picture theme current, clears the theme cache, disables the show and
 * sends bury data as a broadcast. The other test gives missing media paths, and every builder
 * returns null.
 */
package com.iflytek.phoneshow.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.phoneshow.domain.ParamsVideo;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.services.ThemeHelper;
import com.iflytek.phoneshow.utils.CacheUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SDK facade as a host app calls it after the application's own init: settings, themes
 * built from a picture, pictures or a video, the current theme, cache clearing and bury data.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneShowAPITest {

    /**
     * Holds the media files the themes are built from; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void waitForInit() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // checkInitState throws IllegalStateException until init is done; this retries up to 400
        // times, 50 ms apart (about 20 s), idling the main looper between tries.
        for (int i = 0; i < 400; i++) {
            try {
                PhoneShowAPIImpl.checkInitState();
                return;
            } catch (IllegalStateException notYet) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        // Reached only after 400 failed tries: called once more outside the catch, so the test
        // fails with the initialisation exception instead of running uninitialised.
        PhoneShowAPIImpl.checkInitState();
    }

    private File file(String name, String content) throws Exception {
        File f = folder.newFile(name);
        // The contents are plain text, not real media; the tests only compare the bytes the
        // builders copy.
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static JSONObject themeJson(ThemeDetailInfo info) throws Exception {
        // A theme's JSON sits at theme/theme.json inside its cache folder, and the media file
        // names it holds are relative to that theme folder.
        File json = new File(CacheUtil.getThemePath(info.uuid), "theme/theme.json");
        return JSON.parseObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void themesAreBuiltOnDiskAndTheOneInUseIsReadBack() throws Exception {
        PhoneShowAPI.configShareButtonVisible(true);
        PhoneShowAPI.configPhoneShowWindowDraggable(false);
        assertTrue(PhoneShowAPI.isShareButtonVisible());
        assertFalse(PhoneShowAPI.isPhoneShowWindowDraggable());

        File picture = file("a.png", "picture");
        ThemeDetailInfo single = PhoneShowAPI.createSingleImageToTheme("p", "My show", "desc", picture.getPath());
        assertEquals("My show", single.name);
        JSONObject json = themeJson(single);
        // Type 1 is what the single-picture builder writes.
        assertEquals(1, json.getIntValue("type"));
        String media = json.getJSONObject("infoSingleImage").getString("file");
        // The picture is copied into the theme folder byte for byte, so reading it back gives
        // "picture".
        assertEquals("picture", new String(Files.readAllBytes(
                new File(CacheUtil.getThemePath(single.uuid), "theme/" + media).toPath()), StandardCharsets.UTF_8));
        assertTrue("the picture is its poster", new File(single.poster).isFile());

        List<String> pictures = Arrays.asList(picture.getPath(), "http://img.example/b.jpg");
        ThemeDetailInfo multi = PhoneShowAPI.createMultiImageToTheme("p", "Multi", "d", pictures);
        // The local file at index 0 is copied in as raw/image1.png, while the remote URL is stored
        // unchanged.
        assertEquals(Arrays.asList("raw/image1.png", "http://img.example/b.jpg"),
                themeJson(multi).getJSONObject("infoMultiImage").getJSONArray("fileList"));

        ParamsVideo video = new ParamsVideo(file("v.mp4", "video").getPath());
        video.setEnableAudio(true);
        ThemeDetailInfo clip = PhoneShowAPI.createVideoToTheme("p", "Clip", "d", video);
        // The video parameters' audio flag is carried into the theme's JSON.
        assertTrue(themeJson(clip).getJSONObject("infoVideo").getBooleanValue("isEnableAudio"));

        assertTrue(ThemeHelper.getInstance().settingTheme(single));
        assertEquals(single.uuid, PhoneShowAPI.getCurrentTheme().uuid);
        PhoneShowAPI.clearCacheTheme();
        // clearCacheTheme spares the folder of the theme in use (single) but deletes others, as
        // clip's shows.
        assertTrue("the theme in use stays", new File(CacheUtil.getThemePath(single.uuid)).isDirectory());
        assertFalse(new File(CacheUtil.getThemePath(clip.uuid)).exists());
        PhoneShowAPI.disablePhoneShow();
        // After disabling, no theme is current and getCurrentTheme returns null.
        assertNull(PhoneShowAPI.getCurrentTheme());

        PhoneShowAPI.sendBuryData(app, new PhoneShowAPIImpl.EventStatistics("evt",
                Collections.<String, Object>singletonMap("k", "v")));
        // The most recent broadcast is the one sendBuryData just sent.
        Intent bury = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(PhoneShowAPI.ACTION_SEND_BURY_DATA, bury.getAction());
        // The event travels as a Serializable extra, and its data map comes back intact.
        assertEquals("v", ((PhoneShowAPIImpl.EventStatistics) bury.getSerializableExtra(PhoneShowAPI.SEND_BUR_DATA_EXTRA)).getData("k"));
    }

    @Test
    public void missingMediaBuildNoTheme() throws Exception {
        assertNull(PhoneShowAPI.createSingleImageToTheme("p", "n", "d", "/no/such.png"));
        assertNull(PhoneShowAPI.createVideoToTheme("p", "n", "d", new ParamsVideo("/no/such.mp4")));
        // A list whose only picture is missing builds no theme either.
        assertNull(PhoneShowAPI.createMultiImageToTheme("p", "n", "d", Arrays.asList("/no/such.png")));
    }
}
