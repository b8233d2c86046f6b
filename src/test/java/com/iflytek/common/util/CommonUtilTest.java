/*
 * Checks small helpers. PhoneTypeHelper and RomChecker read the manufacturer and brand set through
 * ShadowBuild. UrlFileNameHelper names files by a hash of the whole URL. TextLengthUtil weights
 * wide characters when it counts text length. ArrayUtil looks up lists without throwing.
 */
package com.iflytek.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.common.localring.internal.RomChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;

/**
 * The text and device rules the app rests on: the phone maker, local file names of downloads,
 * the nickname length and list look-ups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilTest {

    /**
     * ShadowBuild changes the Build fields for the rest of the test, so each call replaces the
     * previous device before PhoneTypeHelper reads it. RomChecker calls made after it see the same
     * device.
     */
    private static PhoneType typeOf(String manufacturer, String brand) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
        return PhoneTypeHelper.getPhoneType();
    }

    @Test
    public void phoneMakerDecidesTheSystemFamily() {
        assertEquals(PhoneType.PHONE_TYPE_HUAWEI, typeOf("HONOR", "HONOR"));
        assertEquals(PhoneType.PHONE_TYPE_XIAOMI, typeOf("Xiaomi", "Redmi"));
        // isSpecialRom is checked right after the Xiaomi values are set, so it answers for them;
        // the false check after the Samsung values answers for Samsung.
        assertTrue(RomChecker.isSpecialRom());
        assertEquals(PhoneType.PHONE_TYPE_SUMSUNG, typeOf("samsung", "samsung"));
        assertFalse(RomChecker.isSpecialRom());
        assertEquals(PhoneType.PHONE_TYPE_LENOVO, typeOf("LENOVO", "Lenovo"));
        assertTrue(RomChecker.isSceneRom());
        assertEquals(PhoneType.PHONE_TYPE_OTHER, typeOf("Google", "google"));
    }

    @Test
    public void downloadsAreNamedByTheMd5OfTheirUrl() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UrlFileNameHelper.hash("abc"));
        String url = "http://callshow.example/files/s1.mp4?v=2";
        // The name is the hash of the entire URL, query included, so adding one character gives a
        // different name.
        assertEquals(UrlFileNameHelper.hash(url), UrlFileNameHelper.getFileName(url));
        assertEquals(32, UrlFileNameHelper.getFileName("http://a/b.png").length());
        assertFalse(UrlFileNameHelper.getFileName(url).equals(UrlFileNameHelper.getFileName(url + "1")));
        // The extension comes from the path; the ?v=2 query is ignored.
        assertEquals(".mp4", FileUtils2.getUrlExtension(url));
    }

    @Test
    public void nicknameLengthCountsWideCharactersWhole() {
        // ModifyUserNameActivity allows 12: a wide character counts 1, two narrow ones count 1.
        String wide = "[^\\x00-\\xff]";
        // Worked numbers: 12 wide characters give 12. 25 narrow letters give 13, so an odd half
        // rounds up. Two wide characters plus three narrow ones give 2 + 2 = 4.
        assertEquals(12, TextLengthUtil.calculateLength("一二三四五六七八九十一二", wide));
        assertEquals(13, TextLengthUtil.calculateLength("abcdefghijklmnopqrstuvwxy", wide));
        assertEquals(4, TextLengthUtil.calculateLength("张三abc", wide));
        // Null text counts as 0 instead of throwing.
        assertEquals(0, TextLengthUtil.calculateLength(null, wide));
    }

    @Test
    public void listLookUpsTolerateNullsAndOutOfRange() {
        List<String> names = Arrays.asList("a", "b");
        assertEquals("b", ArrayUtil.get(names, 1));
        // Index 2 equals the size and -1 is negative; both give null rather than an exception.
        assertNull(ArrayUtil.get(names, 2));
        assertNull(ArrayUtil.get(names, -1));
        // A null list in the array adds nothing: 2 + 0 + 1 = 3.
        assertEquals(3, ArrayUtil.totalSize(new List[]{names, null, Arrays.asList("c")}));
    }
}
