/*
 * Sends preset pushes straight to PrePushReceiver, counts the notifications posted after each one,
 * then clicks the posted notification and checks which activity starts. A second push goes through
 * PushMessageTransitReceiver with an address that has no scheme, and it must open nothing.
 */
package com.iflytek.phoneshow.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.phoneshow.module.display.model.presetpush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the preset-push receivers check: a push needs an id, content and a title or text to be
 * posted; a click on a "web page" push opens the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrePushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the main looper so the broadcast is handled, then returns every notification posted
     * so far, not just this push's; the counts therefore add up across calls.
     */
    private int postedAfter(String id, String content) {
        presetpush push = new presetpush();
        push.id = id;
        push.content = content;
        app.sendBroadcast(new Intent("push.send.1").setClass(app, PrePushReceiver.class).putExtra("info", push));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void onlyCompletePushesArePostedAndAPageClickOpensThePage() throws Exception {
        // An empty id blocks posting even when there is a title, and content with neither title
        // nor description blocks it too; a description alone is enough.
        assertEquals(0, postedAfter("", "{\"title\":\"t\"}"));
        assertEquals(0, postedAfter("7", "{\"custom_content\":{\"id\":\"7\",\"mst\":\"3\"}}"));
        assertEquals(1, postedAfter("7", "{\"description\":\"text only\",\"custom_content\":{\"id\":\"7\",\"mst\":\"3\","
                + "\"b\":{\"u\":\"https://pages.example/news\"}}}"));

        // Cleared so that the next started activity can only come from the notification click.
        shadowOf(app).clearNextStartedActivities();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://pages.example/news", page.getDataString());

        PrePushInfo noLink = new PrePushInfo();
        noLink.custom_content = new PushContent();
        noLink.custom_content.mst = "3";
        noLink.custom_content.b = new PushMData();
        // This address has no scheme.
        noLink.custom_content.b.u = "pages.example/news";
        app.sendBroadcast(new Intent(PushMessageTransitReceiver.BROADCAST_ATION).putExtra("msg", noLink));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("only a web address is opened", shadowOf(app).getNextStartedActivity());
    }
}
