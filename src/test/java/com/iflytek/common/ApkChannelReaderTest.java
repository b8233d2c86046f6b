/*
 * Checks ApkChannelReader.getChannelName against throwaway zip archives put in place of the
 * installed package. Each case writes empty entries with the given names, points the application's
 * sourceDir at the file and reads the channel back.
 */
package com.iflytek.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The channel that the process start reads from the installed package: the first entry named
 * "c_…" at the root or under META-INF gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkChannelReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String channelOf(String... entries) throws Exception {
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        // The shared Robolectric application is redirected, so each call reads the archive just
        // written.
        context.getApplicationInfo().sourceDir = apk.getPath();
        return ApkChannelReader.getChannelName(context);
    }

    @Test
    public void readsTheChannelFromTheFirstMarkedEntry() throws Exception {
        // Zip order decides: META-INF/c_7130 comes before c_other, giving "7130" with the "c_"
        // prefix dropped.
        assertEquals("7130", channelOf("AndroidManifest.xml", "META-INF/c_7130", "c_other"));
        assertEquals("abc", channelOf("c_abc"));
    }

    @Test
    public void givesNullWithoutAMarkOrAReadablePackage() throws Exception {
        assertNull(channelOf("AndroidManifest.xml", "META-INF/MANIFEST.MF"));
        Context context = RuntimeEnvironment.getApplication();
        // A path to a file never created must give null rather than throw.
        context.getApplicationInfo().sourceDir = new File(folder.getRoot(), "missing.apk").getPath();
        assertNull(ApkChannelReader.getChannelName(context));
    }
}
