package com.iflytek.phoneshow.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.iflytek.phoneshow.detail.DetailFixture;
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
 * The background update of friends' shows: the service's loop keeps the contacts' cards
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
    public void loopFetchesTheNewFriendsShowAndTellsTheUser() throws Exception {
        startLoop();
        // Its hourly alarm starts the service's loop again.
        boolean hourly = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            hourly |= alarm.operation != null && shadowOf(alarm.operation).isServiceIntent() && new Intent(app,
                    UpdatePhoneShowService.class).setAction("alarm.loop").filterEquals(shadowOf(alarm.operation).getSavedIntent());
        }
        assertTrue(hourly);

        await(() -> new NetShowDao(app).queryByPhoneNumber(FRIEND) != null);
        assertTrue(new NetShowDao(app).queryByPhoneNumber(FRIEND).isLocalShowExists());
        await(() -> posted(4) != null);
        assertEquals("已为您更新1个好友电话秀, 有1个新好友加入，点击查看", notification(4));
        // Tapped, it opens the app on the friend screen.
        posted(4).contentIntent.send();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.iflytek.phoneshow.app.SplashActivity", open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("extra_enter_friend", false));
    }

    @Test
    public void onMobileDataTheUserIsToldAndAskedAndMayDecline() throws Exception {
        DetailFixture.network(ConnectivityManager.TYPE_MOBILE);
        startLoop();
        // Not fetched on mobile data by itself: the user is told a friend has a show to update.
        await(() -> posted(4) != null);
        assertEquals("您有1个新加入好友，点击去更新", notification(4));
        assertNull(new NetShowDao(app).queryByPhoneNumber(FRIEND));

        // Asked for by hand (the friend screen's binder), it waits for the user's yes.
        IPhoneShowUpdater updater = IPhoneShowUpdater.Stub.asInterface(service.get().onBind(null));
        updater.download("test", 3, 1, item());
        await(() -> posted(2) != null);
        posted(2).deleteIntent.send();
        FriendEnv.run(500);
        assertEquals(1, updater.getListStatus());
        assertNull(new NetShowDao(app).queryByPhoneNumber(FRIEND));
        updater.download("test", 3, 1, item());
        FriendEnv.run(500);
        posted(2).contentIntent.send();
        await(() -> new NetShowDao(app).queryByPhoneNumber(FRIEND) != null);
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
