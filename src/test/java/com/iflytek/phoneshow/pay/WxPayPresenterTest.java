/*
 * Follows one priced show, s3, through its detail screen with DetailFixture's phone rule in place.
 * A first attempt without paying leaves the server order in state 1 and no show set. A second
 * attempt is answered by the SDK and then confirmed by a stub-server payment notice. After that,
 * s3 becomes the user's network show both locally and on the server. waitFor polls each condition,
 * because toasts, dialogs and user state change asynchronously.
 */
package com.iflytek.phoneshow.pay;

import static com.iflytek.phoneshow.detail.DetailFixture.confirm;
import static com.iflytek.phoneshow.detail.DetailFixture.dialogMessage;
import static com.iflytek.phoneshow.detail.DetailFixture.login;
import static com.iflytek.phoneshow.detail.DetailFixture.openDetail;
import static com.iflytek.phoneshow.detail.DetailFixture.serverData;
import static com.iflytek.phoneshow.detail.DetailFixture.slide;
import static com.iflytek.phoneshow.detail.DetailFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.phoneshow.detail.DetailFixture;
import com.iflytek.phoneshow.detail.PhoneShowDetailActivity;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Buying a priced show through WeChat Pay when it is set from its detail screen: unpaid it
 * stays unset; paid (the billing network's notice, a test's own call) it is set.
 */
@RunWith(RobolectricTestRunner.class)
public class WxPayPresenterTest {
    @Rule
    public DetailFixture.Phone phone = new DetailFixture.Phone();

    @Test
    public void pricedShowStaysUnsetUntilPaid() throws Exception {
        final PhoneShowDetailActivity a = openDetail("s3");
        // The slide is made again after login, because the first slide came before any user was
        // signed in.
        slide(a, false);
        login("13800004444");
        final UserManager users = UserManager.getInstance(a);
        slide(a, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn_view).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no pay answer set, the attempt ends with this toast, which says the payment
                // was not completed.
                return "支付未完成".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(users.getCurUserNetShow());
        assertNull(serverData().getJSONObject("users").getJSONObject(users.getUsid()).getString("netshow"));
        // The server holds only the order just made; its prepayid is used later to send the
        // payment notice.
        JSONObject order = (JSONObject) serverData().getJSONObject("orders").values().iterator().next();
        assertEquals(1, order.getIntValue("state"));

        // Sets the answer for the next pay request in the test build of the WeChat SDK.
        WXAPIFactory.answerNextPayRequestForTest(0);
        slide(a, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn_view).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "系统暂未获得支付结果，是否立即重试".equals(dialogMessage());
            }
        });
        // The notice is sent while the retry dialog is open, so confirming the retry finds the
        // order paid.
        assertTrue(StubServer.payNotify(order.getString("prepayid")));
        confirm("系统暂未获得支付结果，是否立即重试");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.getCurUserNetShow() != null;
            }
        });
        assertEquals("s3", users.getCurUserNetShow().scid);
        assertEquals("s3", serverData().getJSONObject("users").getJSONObject(users.getUsid()).getString("netshow"));
        // The fee label switches to the bought text once the payment is recorded.
        assertEquals("已购买", ((TextView) a.findViewById(R.id.origin_fee_info)).getText().toString());

        // Sliding the other way also sets the bought show as the local show.
        slide(a, true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.getLocalShow() != null;
            }
        });
        assertEquals("s3", users.getLocalShow().scid);
    }
}
