/*
 * Runs LocalRingtoneSetter against a fake media-store provider registered under
 * MediaStore.AUTHORITY, then checks the listener callbacks, the provider's rows and the default
 * ringtone URI. The fake provider keeps its rows in a list. Query and update compare each row's
 * DATA column with args[0], so a row's id is its list position plus one. Outcomes turns each
 * callback into a string, so one assertion covers both the order and the result of every run. The
 * second test shadows Settings.System so that writing a setting throws, and the setter must report
 * that as a failure.
 */
package com.iflytek.common.localring.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The ring step of setting a local show: the file is registered in the media store once (a
 * second set updates its row) and becomes the phone's ringtone; a missing file fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalRingtoneSetterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The media store's audio table, as far as the setter uses it: rows found by their path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Row i of this list has id i + 1. Insert returns that id and query reports it, so the
         * first row inserted is id 1, which is the id the first test expects in the ringtone URI.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            for (int i = 0; i < rows.size(); i++) {
                // Only exact equality of the path with args[0] counts; the selection text itself
                // is ignored.
                if (rows.get(i).getAsString(MediaStore.MediaColumns.DATA).equals(args[0])) {
                    cursor.addRow(new Object[]{i + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the list size after adding, so the first insert gets 1 and the second gets
            // 2. Delete removes nothing, so ids stay stable for the whole test.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n = 0;
            for (ContentValues row : rows) {
                if (row.getAsString(MediaStore.MediaColumns.DATA).equals(args[0])) {
                    // putAll overwrites matching keys in place. This is how a second set changes
                    // TITLE from Dawn to Dusk without adding a row.
                    row.putAll(values);
                    n++;
                }
            }
            return n;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** The settings of a phone whose user has not let the app modify them. */
    @Implements(Settings.System.class)
    public static class RefusedSettings {
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int userHandle) {
            // While this shadow is active, Robolectric calls this method instead of the real one,
            // so every settings write made through putStringForUser throws.
            throw new SecurityException("not allowed to modify system settings");
        }
    }

    /** Writes each outcome as "ok|failed type name". */
    private static final class Outcomes implements RingtoneSetListener {
        final List<String> list = new ArrayList<String>();

        @Override
        public void onRingtoneSetSuccess(int ringtoneType, String ringtoneFilePath, String ringtoneName) {
            list.add("ok " + ringtoneType + " " + ringtoneName);
        }

        @Override
        public void onRingtoneSetFailed(int ringtoneType, String ringtoneFilePath, String ringtoneName) {
            list.add("failed " + ringtoneType + " " + ringtoneName);
        }
    }

    @Test
    public void aRingFileBecomesTheRingtoneWithOneMediaRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File ring = tmp.newFile("ring.mp3");
        FileOutputStream out = new FileOutputStream(ring);
        out.write(new byte[]{1, 2, 3});
        out.close();
        Outcomes outcomes = new Outcomes();

        // The first run inserts a row for the file. The second run uses the same path, so it finds
        // that row and updates it. The third path was never created, so the setter reports a
        // failure for it.
        new LocalRingtoneSetter(app, ring.getPath(), "Dawn", outcomes).run();
        new LocalRingtoneSetter(app, ring.getPath(), "Dusk", outcomes).run();
        new LocalRingtoneSetter(app, new File(tmp.getRoot(), "gone.mp3").getPath(), "Gone", outcomes).run();

        int type = RingtoneManager.TYPE_RINGTONE;
        // All three runs use TYPE_RINGTONE and are reported in call order. The list is read right
        // after run() returns, with no waiting, so each callback has already been delivered by
        // then.
        assertEquals("[ok " + type + " Dawn, ok " + type + " Dusk, failed " + type + " Gone]", outcomes.list.toString());
        assertEquals(1, media.rows.size());
        assertEquals("Dusk", media.rows.get(0).getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(Integer.valueOf(1), media.rows.get(0).getAsInteger(MediaStore.Audio.Media.IS_RINGTONE));
        // The default ringtone setting points at row id 1 under the external audio URI, which ties
        // the settings value to the single media row.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1),
                RingtoneManager.getActualDefaultRingtoneUri(app, type));
    }

    @Test
    @Config(shadows = RefusedSettings.class)
    public void aRingtoneThePhoneRefusesIsReportedFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File ring = tmp.newFile("ring.mp3");
        Outcomes outcomes = new Outcomes();
        // The file only has to exist, and an empty one is enough; the failure here comes from the
        // refused settings write, not from the file.
        new FileOutputStream(ring).close();

        new LocalRingtoneSetter(app, ring.getPath(), "Dawn", outcomes).run();

        assertEquals("[failed " + RingtoneManager.TYPE_RINGTONE + " Dawn]", outcomes.list.toString());
    }
}
