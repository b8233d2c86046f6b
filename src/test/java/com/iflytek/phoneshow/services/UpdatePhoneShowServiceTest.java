package com.iflytek.phoneshow.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.iflytek.phoneshow.friend.FriendEnv;
import com.iflytek.phoneshow.module.display.model.FriendStatusDao;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phoneshow.module.update.PhoneShowUpdateItem;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.service.IPhoneShowUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.iflytek.phoneshow.friend.FriendEnv.FRIEND;
import static com.iflytek.phoneshow.friend.FriendEnv.app;
import static com.iflytek.phoneshow.friend.FriendEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background update of friends' shows (J17): the service's loop keeps the contacts' cards
 * current, fetches the shows of friends with new or changed ones, and tells the user (here the app
 * is in the background, so by notifications).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneShowServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<UpdatePhoneShowService> service;

    @Before
    public void setUp() throws Exception {
        FriendEnv.start(tmp.newFolder("server"));
    }

    @After
    public void tearDown() {
        service.destroy();
        FriendEnv.stop();
    }

    /** Creates the service and, as the system, runs the update it asks itself for once the cards are in. */
    private void startLoop() throws Exception {
        service = Robolectric.buildService(UpdatePhoneShowService.class).create();
        final Intent[] update = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                update[0] = UpdatePhoneShowService.ACTION_UPDATE.equals(i.getAction()) ? i : update[0];
            }
            return update[0] != null;
        });
        service.withIntent(update[0]).startCommand(0, 1);
    }

    private static String notification(int id) {
        return String.valueOf(posted(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }



    @Test
    public void lowStorageStopsTheUpdateAndTellsTheUser() throws Exception {
        FriendEnv.storage(5 << 20);
        startLoop();
        await(() -> posted(4) != null);
        assertTrue(notification(4).startsWith("您的空间严重不足"));
        assertNull(new NetShowDao(app).queryByPhoneNumber(FRIEND));
    }

    /** The friend's card as the server gives it. */
    private static List<PhoneShowUpdateItem> item() {
        SmartCallFriend card = FriendStatusDao.getInstance(app).queryAllForMap().get(FRIEND);
        return new ArrayList<PhoneShowUpdateItem>(Collections.singletonList(new PhoneShowUpdateItem(card)));
    }
}
