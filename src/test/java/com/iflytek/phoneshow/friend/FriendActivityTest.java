package com.iflytek.phoneshow.friend;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshow.detail.DetailFixture;
import com.iflytek.phoneshow.helper.CommonCache;
import com.iflytek.phoneshow.module.display.DisplayNetShowFetcher;
import com.iflytek.phoneshow.module.init.QueryConfigPresenter;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.user.MineEnv;
import com.iflytek.phoneshow.views.ThemeShowView;
import com.iflytek.phresanduser.R;

import com.iflytek.phoneshow.ipc.callshow.CallEnv;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.iflytek.phoneshow.friend.FriendEnv.FRIEND;
import static com.iflytek.phoneshow.friend.FriendEnv.app;
import static com.iflytek.phoneshow.friend.FriendEnv.await;
import static com.iflytek.phoneshow.friend.FriendEnv.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friend screen: the contacts read from the phone, their cards from the
 * replacement server, the friends' shows fetched for their calls, the black list and invitations.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<FriendActivity> screen;

    @BeforeClass
    public static void bindRealServices() {
        // The system's part: a service the app binds is created and its binder handed back.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void unbindRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void setUp() throws Exception {
        FriendEnv.start(tmp.newFolder("server"));
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.destroy();
        }
        FriendEnv.stop();
    }

    private FriendActivity open() {
        screen = Robolectric.buildActivity(FriendActivity.class).setup();
        return screen.get();
    }

    @Test
    public void friendsShowIsListedFetchedAndShownOnHisCall() throws Exception {
        final FriendActivity a = open();
        // Lin has a network show: a new friend, whose show is fetched at once on Wi-Fi; 王芳 is invited.
        await(() -> find(a, "查看") != null);
        assertNotNull(find(a, "新用户"));
        assertNotNull(find(a, "Lin"));
        assertNotNull(find(a, "王芳"));
        NetShowBean show = new NetShowDao(app).queryByPhoneNumber(FRIEND);
        assertEquals("s1", show.scid);
        assertTrue(show.isLocalShowExists());

        // His page: the show, asked again it is the newest, and a call to him.
        find(a, "查看").performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        FriendShowDetailActivity detail = Robolectric.buildActivity(FriendShowDetailActivity.class, page).setup().get();
        detail.findViewById(R.id.update_show).performClick();
        await(() -> "该秀已是最新".equals(ShadowToast.getTextOfLatestToast()));
        find(detail, "拨打电话给Ta").performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + FRIEND, call.getDataString());

        // His call shows it (the call window's chain, with its black-list button for network shows).
        CallEnv.start(true);
        CallEnv.phone(TelephonyManager.CALL_STATE_RINGING, FRIEND);
        CallEnv.run(4000);
        assertNotNull(find(CallEnv.window(), "加入黑名单"));
    }

    @Test
    public void blackListedFriendsShowIsHiddenUntilHeLeavesTheList() throws Exception {
        MineEnv.login(app, "13800000001");
        String usid = UserManager.getInstance(app).getUsid();
        final FriendActivity first = open();
        await(() -> find(first, "查看") != null);
        screen.destroy();
        // "Add to black list" in the call window on Wi-Fi broadcasts his number: kept on the phone and
        // the server, and his next call does not show his show.
        ThemeShowView.sendAddBlackBroadCast(app, FRIEND);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage()); // his number stays in the app
        await(() -> CommonCache.isInBlackList(app, FRIEND) && FriendEnv.serverBlackList(usid).contains(FRIEND));
        CallEnv.start(true);
        CallEnv.phone(TelephonyManager.CALL_STATE_RINGING, FRIEND);
        CallEnv.run(4000);
        assertNull(CallEnv.window());
        assertEquals(2, DisplayNetShowFetcher.queryNetShow(app, FRIEND).errorCode); // 2: black-listed

        // The friend screen has him in the black list only.
        final FriendActivity a = open();
        await(() -> find(a, "移出黑名单") != null);
        assertNull(find(a, "查看"));

        // Taken out (and confirmed): the server and the phone forget him, and he is a friend again.
        find(a, "移出黑名单").performClick();
        button("确定").performClick();
        await(() -> find(a, "待更新") != null);
        assertNull(find(a, "移出黑名单"));
        assertEquals("[]", FriendEnv.serverBlackList(usid));
        assertFalse(CommonCache.isInBlackList(app, FRIEND));
    }

    @Test
    public void invitationOpensAnSmsToTheContact() throws Exception {
        new QueryConfigPresenter().doTaskAsync(app);
        await(() -> ConfigDao.getInstance().init(app).getAppDownloadUrl() != null);
        final FriendActivity a = open();
        await(() -> find(a, "邀请") != null);
        assertNotNull(find(a, "W")); // 王芳 filed under her name's pinyin
        find(a, "邀请").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_sms_view).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + FriendEnv.OTHER, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("/files/app/phoneshow-3.00.20.apk"));
    }

    @Test
    public void withoutContactsPermissionOrNetworkTheScreenSaysSo() throws Exception {
        // Contacts permission asked for and refused: no contacts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        FriendActivity a = open();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有获取到联系人", ShadowToast.getTextOfLatestToast());
        screen.destroy();

        // Offline, with no cards stored: asked to check the network, and everyone is offered an invitation.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        DetailFixture.network(-1);
        FriendEnv.stop();
        final FriendActivity b = open();
        await(() -> find(b, "Lin") != null);
        assertEquals(app.getString(com.iflytek.phoneshowbase.R.string.check_internet_and_reload), ShadowToast.getTextOfLatestToast());
        assertNull(find(b, "新用户"));
    }

    @Test
    public void onMobileDataOrLowStorageHisShowWaitsForTheUser() throws Exception {
        DetailFixture.network(ConnectivityManager.TYPE_MOBILE);
        final FriendActivity a = open();
        await(() -> find(a, "待更新") != null);
        // Storage nearly full: refused.
        FriendEnv.storage(5 << 20);
        find(a, "待更新").performClick();
        assertNotNull(button("存储空间严重不足，请清理手机后更新"));
        button("知道了").performClick();
        // On mobile data the user is asked first: declined, nothing is fetched; accepted, it is.
        FriendEnv.storage(1 << 30);
        find(a, "待更新").performClick();
        assertNotNull(button("是否要使用流量进行更新？"));
        button("取消").performClick();
        FriendEnv.run(1000);
        assertNull(new NetShowDao(app).queryByPhoneNumber(FRIEND));
        find(a, "待更新").performClick();
        button("是的").performClick();
        await(() -> find(a, "查看") != null);
        assertTrue(new NetShowDao(app).queryByPhoneNumber(FRIEND).isLocalShowExists());
    }

    /** The view showing text in the dialog on top. */
    private static View button(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }
}
