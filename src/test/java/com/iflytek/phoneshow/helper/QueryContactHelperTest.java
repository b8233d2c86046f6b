/*
 * Checks that QueryContactHelper.queryContact reads the phone-book and SIM rows served by
 * ContactsProvider into a list and then runs the given Runnable. The test drives the main looper
 * until that Runnable reports, then compares each entry's phone and pinyin with an expected,
 * ordered list.
 */
package com.iflytek.phoneshow.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import com.iflytek.phoneshow.host.QueryProvider;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.phoneshow.module.display.model.Contacters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reading the contacts the way the friends' shows read them: numbers reduced to 11-digit mobile
 * numbers, one entry per number (phone book before SIM), pinyin sort keys, and the caller's
 * follow-up run on the main thread once all is read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryContactHelperTest {

    /** The phone book (com.android.contacts) and the SIM card (icc): fixed rows. */
    public static class ContactsProvider extends QueryProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Both registrations use this one class, so only the authority decides whether the SIM
            // rows or the phone book's come back.
            if ("icc".equals(uri.getAuthority())) {
                MatrixCursor sim = new MatrixCursor(new String[]{"name", "number"});
                sim.addRow(new Object[]{"李四", "13812345678"});
                // This row is expected to become 13700000000 once the 86 prefix goes; the SIM row
                // above repeats a phone-book number and is expected to be dropped.
                sim.addRow(new Object[]{"李四", "8613700000000"});
                return sim;
            }
            MatrixCursor book = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // The +86 and separators are expected to go, giving 13812345678; the next row has the
            // same number, and only this first name, keyed ZHANGSAN, is expected to stay.
            book.addRow(new Object[]{"+86 138-1234-5678", "张三"});
            book.addRow(new Object[]{"13812345678", "张三二"});
            // This row and the next two (a landline, one with a letter, one of ten digits) are
            // expected to give no entry.
            book.addRow(new Object[]{"02512345678", "座机"});
            book.addRow(new Object[]{"138a2345678", "坏号"});
            book.addRow(new Object[]{"1381234567", "短号"});
            // The 0086 prefix is expected to go, and a name without Chinese characters is expected
            // to be keyed "#abc".
            book.addRow(new Object[]{"008613900000000", "abc"});
            return book;
        }
    }

    @Test
    public void contactsAreNormalisedDeduplicatedAndKeyedByPinyin() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, "icc");
        final List<Contacters> contacts = new ArrayList<Contacters>();
        final List<String> done = new ArrayList<String>();
        QueryContactHelper.queryContact(RuntimeEnvironment.getApplication(), contacts, new Runnable() {
            @Override
            public void run() {
                // Puts the list size and whether the callback ran on the main thread into one
                // string, so one assertion checks both.
                done.add(contacts.size() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }
        }, TaskExecutor.Mode.SERIAL, true);
        // Robolectric's main looper runs posted work only when idled here, so the loop idles it
        // every 10 ms for up to 5 s until the callback reports.
        long end = System.currentTimeMillis() + 5000;
        while (done.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("3 on main"), done);
        List<String> found = new ArrayList<String>();
        for (Contacters c : contacts) {
            found.add(c.phone + " " + c.pinyin);
        }
        assertEquals(Arrays.asList("13812345678 ZHANGSAN", "13900000000 #abc", "13700000000 LISI"), found);
    }
}
