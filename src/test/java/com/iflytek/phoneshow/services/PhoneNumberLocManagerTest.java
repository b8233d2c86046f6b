/*
 * Starts CallEnv with the shipped number-location database and zeroes the stored check time and
 * version. It then checks lookups by seven-digit prefix before and after an update. The update is
 * set off by a ringing-then-idle call while Wi-Fi is reported as connected. The test polls until
 * the stored version becomes 1, then checks that a prefix the shipped database lacks now has a
 * city and operator type.
 */
package com.iflytek.phoneshow.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.common.util.Network;
import com.iflytek.phoneshow.data.TelNoDB;
import com.iflytek.phoneshow.domain.TelNoItem;
import com.iflytek.phoneshow.ipc.callshow.CallEnv;
import com.iflytek.phoneshow.utils.AppPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;


import stubserver.StubServer;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The number-location database: the shipped 7z database is unpacked at start and gives a
 * number's city and operator; after a call on Wi-Fi a newer one is fetched from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberLocManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        StubServer.stopProxy();
    }

    /** The shipped database is unpacked by CallEnv.start, as PhoneShowAPIImpl.init does at start. */
    @Test
    public void shippedDatabaseGivesTheLocationAndACallOnWifiFetchesANewerOne() throws Exception {
        CallEnv.start(true);
        Context app = CallEnv.app;
        // Zeroing the last check time and the version lets a check run after the call and lets the
        // server's version 1 count as newer.
        AppPreferences.instance(app).putLong("tel_no_db_check_update_last_time", 0);
        AppPreferences.instance(app).putInt("tel_no_db_version", 0);

        TelNoItem item = find(app, "1380000");
        assertEquals("北京", item.getTelCity());
        assertEquals(1, item.getTelType());
        // The shipped database has no city for this prefix, so a city appearing later shows the
        // fetched database took its place.
        assertNull(find(app, "1300200").getTelCity());

        StubServer.startAsProxy(tmp.newFolder("server"), 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Network's cached instance is dropped so that it reads the Wi-Fi state just set.
        Network.instance = null;
        // The ringing call followed by idle is what starts the update check.
        CallEnv.phone(CALL_STATE_RINGING, "13002001234");
        CallEnv.run(3000);
        CallEnv.phone(CALL_STATE_IDLE, null);
        // Polls for up to 15 seconds, running CallEnv on each round, until version 1 is saved.
        long end = System.currentTimeMillis() + 15000;
        while (AppPreferences.instance(app).getInt("tel_no_db_version", 0) != 1) {
            assertTrue("no update", System.currentTimeMillis() < end);
            CallEnv.run(50);
            Thread.sleep(20);
        }
        assertEquals("广州", find(app, "1300200").getTelCity());
        assertEquals(2, find(app, "1300200").getTelType());
    }

    private static TelNoItem find(Context context, String prefix) {
        TelNoItem item = new TelNoItem();
        item.setTelNo(prefix);
        TelNoDB.getInstance(context).findCity(item);
        return item;
    }
}
