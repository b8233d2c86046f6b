/*
 * Tests the feedback screen after logging a user in through MineEnv. The contact field starts
 * filled with the logged-in phone, and a commit with empty content leaves the screen open. Once
 * text is entered, the commit sends it and finishes the screen, and the server's stored feedback
 * array holds exactly that one entry with the phone as contact.
 */
package com.iflytek.phoneshow.about;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.phoneshow.user.MineEnv;
import com.iflytek.phresanduser.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback goes to the server with the user's phone as contact. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public MineEnv.Phone phone = new MineEnv.Phone();

    @Test
    public void feedbackIsSentOnlyWithContent() throws Exception {
        // login needs a running activity as host, so a bare Activity is built for it.
        MineEnv.login(Robolectric.buildActivity(Activity.class).setup().get(), "13800138000");
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("13800138000", ((TextView) feedback.findViewById(R.id.editfeedbackaddress)).getText().toString());
        feedback.findViewById(R.id.feedbackcommit).performClick();
        // Checked right after the tap: empty content must not start a send or finish the screen.
        assertFalse(feedback.isFinishing());

        ((TextView) feedback.findViewById(R.id.editfeedbackcontent)).setText("希望多一些视频秀");
        feedback.findViewById(R.id.feedbackcommit).performClick();
        // Sending is asynchronous and the screen finishes only after it, so finishing is polled.
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        JSONArray stored = MineEnv.serverData().getJSONArray("feedback");
        // Exactly one entry also shows that the empty-content tap sent nothing.
        assertEquals(1, stored.size());
        JSONObject sent = stored.getJSONObject(0);
        assertEquals("希望多一些视频秀", sent.getString("desc"));
        assertEquals("13800138000", sent.getString("contact"));
        assertEquals("1", sent.getString("contacttype"));
        // Only the prefix is checked, as the user id is assigned by the server at login.
        assertTrue(sent.getString("usid").startsWith("u"));
    }
}
