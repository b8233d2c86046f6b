/*
 * Uses CallEnv to start the call-show environment, turn on the network-show switch and store a
 * network show for one number. It then broadcasts an outgoing call to that number and runs CallEnv
 * for up to 3000 ms. The test expects CallShowService2 to have started and the overlay window to
 * contain a SliderLayout.
 */
package com.iflytek.phoneshow.services;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.iflytek.phoneshow.ipc.callshow.CallEnv;
import com.iflytek.phoneshow.ipc.callshow.CallShowService2;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.settings.PhoneShowSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The show on an outgoing call: dialling a number whose owner set a network show puts that show
 * up in the overlay window, and the call-show service is started.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallBroadcastTest {

    private static final String NUMBER = "13810001234";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Deletes the stored show after each run, so the number carries no show into other tests.
        new NetShowDao(CallEnv.app).delete(NUMBER);
    }

    @Test
    public void dialledNumbersShowGoesUp() throws Exception {
        CallEnv.start(false);
        // The switch is turned on before the show is stored, and the show's image file lives in
        // the temporary folder.
        PhoneShowSettings.getInstance(CallEnv.app).setTaNetShowSwitch(true);
        new NetShowDao(CallEnv.app).updateOrInsert(CallEnv.show(tmp.getRoot(), NUMBER, "2", "1.png"));

        CallEnv.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        CallEnv.run(3000);

        assertEquals(new ComponentName(CallEnv.app, CallShowService2.class),
                shadowOf(CallEnv.app).getNextStartedService().getComponent());
        View show = CallEnv.window();
        assertNotNull(show);
        assertNotNull(CallEnv.find(show, SliderLayout.class));
    }
}
