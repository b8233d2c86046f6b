/*
 * Covers the nickname flow for a user logged in before each test. One test edits the name on the
 * profile screen, hands the result back to it, and confirms that the server, UserManager and a
 * fresh Mine tab all show the new name. The other test opens the name screen directly and checks
 * which names it refuses or accepts.
 */
package com.iflytek.phoneshow.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile editor changes the nickname on the server; the name screen refuses bad names. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {
    @Rule
    public MineEnv.Phone phone = new MineEnv.Phone();

    @Before
    public void setUp() throws Exception {
        // Logging in here is what gives the editor the default nickname user8000 checked below.
        MineEnv.login(Robolectric.buildActivity(Activity.class).setup().get(), "13800138000");
    }

    @Test
    public void aNewNicknameIsStoredByTheServerAndTheTab() throws Exception {
        final UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        assertEquals("user8000", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        edit.findViewById(R.id.name_layout).performClick();
        // The name screen is started for a result. Its intent is taken from the shadow and used to
        // build that screen.
        Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
        ModifyUserNameActivity name = Robolectric.buildActivity(ModifyUserNameActivity.class, ask).setup().get();
        ((TextView) name.findViewById(R.id.edit_user_nickname)).setText("小明");
        name.findViewById(R.id.right_btn).performClick();
        assertTrue(name.isFinishing());
        // Delivers the name screen's result to the editor by hand, since Robolectric does not do
        // it.
        shadowOf(edit).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        // Confirming sends the change to the server, and the editor finishes once the reply is
        // handled.
        edit.findViewById(R.id.confirm).performClick();
        MineEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Reads the stored user from the server's data.json, so the change reached the server
        // itself.
        assertEquals("小明", MineEnv.serverUser("13800138000").getString("usnm"));
        assertEquals("小明", UserManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().usnm);
        assertEquals("小明", ((TextView) MineEnv.mineTab().getView().findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void anEmptyOrTooLongNicknameIsRefused() {
        ModifyUserNameActivity name = Robolectric.buildActivity(ModifyUserNameActivity.class,
                new Intent().putExtra(UserInfoEditActivity.USER_NAME, "user8000")).setup().get();
        TextView field = (TextView) name.findViewById(R.id.edit_user_nickname);
        // Whitespace alone counts as empty.
        field.setText("  ");
        name.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // 12 counts, a Chinese character as 1 and two Latin letters as 1: 12 Chinese characters pass, 13 do not.
        field.setText("一二三四五六七八九十一二三");
        name.findViewById(R.id.right_btn).performClick();
        assertEquals("昵称最多12个字", ShadowToast.getTextOfLatestToast());
        // A refused name keeps the screen open.
        assertFalse(name.isFinishing());
        // 24 Latin letters count as 12, the limit, so they pass.
        field.setText("abcdefghijklmnopqrstuvwx");
        name.findViewById(R.id.right_btn).performClick();
        assertTrue(name.isFinishing());
        // The accepted name is handed back under the same USER_NAME key the editor passes in.
        assertEquals("abcdefghijklmnopqrstuvwx", shadowOf(name).getResultIntent().getStringExtra(UserInfoEditActivity.USER_NAME));
    }
}
