/*
 * Checks ShareWebDialog's hand-off to WeChat. panel builds and shows the dialog with a listener
 * that appends each callback to results, tap clicks one of its buttons and idles the main looper,
 * and WXAPIFactory's test hooks hold the last request sent and decide whether WeChat answers it.
 * The first test arranges a "shared" answer and expects one report and a closed panel; the second
 * gets no answer, then checks a blank url is never sent at all.
 */
package com.iflytek.phoneshow.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.iflytek.phoneshow.config.ConfigDao;
import com.iflytek.phoneshowbase.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a show: the share panel hands the show's page to WeChat; WeChat's "shared" answer
 * reaches the panel's listener and closes the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareWebDialogTest {

    /**
     * Each callback appends one line; the list's string form is compared whole, so both order and
     * count of callbacks matter.
     */
    private final List<String> results = new ArrayList<String>();

    private ShareWebDialog panel(Activity activity, String url) {
        ShareWebDialog dialog = new ShareWebDialog(activity, new ShareDialog.OnShareDialogListener() {
            @Override
            public void onShareSuccess(ShareDialog dialog, int shareType) {
                results.add("shared " + shareType);
            }

            @Override
            public void onShareFailed(ShareDialog dialog, int shareType) {
                results.add("failed " + shareType);
            }

            @Override
            public void onShareCancel(ShareDialog dialog) {
                results.add("cancel");
            }
        }, url, "A show", "Look at it", null);
        dialog.show();
        return dialog;
    }

    private static void tap(ShareDialog dialog, int id) {
        // Looks the button up in the dialog held in mDialog, then idles so work the click posts,
        // such as the listener call, runs before the caller asserts.
        dialog.mDialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showPageSharedToWeChatIsReportedAndClosesThePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The url comes from ConfigDao for show s1 and user u1, so the test compares against the
        // address the app itself builds.
        String url = ConfigDao.getInstance().init(activity).getShareUrl(activity, "s1", "u1");
        ShareWebDialog dialog = panel(activity, url);

        // Makes WeChat answer the next request as shared; without this call the request gets no
        // answer, as in the second test.
        WXAPIFactory.shareNextRequestForTest();
        tap(dialog, R.id.share_weixin_view);
        SendMessageToWX.Req req = WXAPIFactory.lastShareRequest();
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The friends button sends to a chat session; the moments button in the second test sends
        // to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("A show", req.message.title);
        assertNotNull("the app icon is the thumbnail", req.message.thumbData);
        // The success report carries SHARE_TYPE_WXFRIENDS as its share type, and it is the only
        // report.
        assertEquals("[shared " + ShareHelper.SHARE_TYPE_WXFRIENDS + "]", results.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backingOutOrABlankLinkReportsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareWebDialog dialog = panel(activity, "http://share.service.example/s?scid=2");
        tap(dialog, R.id.share_circel_view);
        SendMessageToWX.Req req = WXAPIFactory.lastShareRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue("the user backed out in WeChat", results.isEmpty());
        // With no answer from WeChat nothing is reported and the panel stays open.
        assertTrue(dialog.isShowing());

        // A link of a single space counts as blank.
        tap(panel(activity, " "), R.id.share_weixin_view);
        // assertSame compares by identity: the last request is still the timeline one, so nothing
        // new was sent.
        assertSame("a blank link is never handed to WeChat", req, WXAPIFactory.lastShareRequest());
        assertTrue(results.isEmpty());
    }
}
