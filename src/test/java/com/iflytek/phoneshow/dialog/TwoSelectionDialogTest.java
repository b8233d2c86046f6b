/*
 * Tests TwoSelectionDialog's static show methods with three kinds of listener: IOnSelectListener
 * hears only the confirming button, IOnSelectListener2 hears left or right, and
 * IOnTwoSelectionDialogListener hears every click and must close the dialog itself. The dialog is
 * shown through a fragment transaction, so click first executes pending transactions, then clicks
 * and idles the main looper. Every listener appends to heard, whose string form records the order
 * of calls across a whole test.
 */
package com.iflytek.phoneshow.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iflytek.phresanduser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-choice dialog: which button confirms for each kind of listener, and who closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoSelectionDialogTest {

    /**
     * A field, so JUnit builds a fresh activity and a fresh heard list for each test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<String>();

    /** Clicks a button of the dialog just shown and returns the dialog. */
    private Dialog click(int button) {
        // Showing the dialog only queues a fragment transaction; executing it now creates the
        // dialog so getLatestDialog returns it.
        activity.getFragmentManager().executePendingTransactions();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        // Idles so the dismissal and any listener call posted by the click have run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Shared by the tests; each confirmation adds "confirmed" to heard.
     */
    private final TwoSelectionDialog.IOnSelectListener confirm = new TwoSelectionDialog.IOnSelectListener() {
        @Override
        public void onSelected(TwoSelectionDialog dialog) {
            heard.add("confirmed");
        }
    };

    @Test
    public void selectListenersHearTheConfirmingButtonAfterTheDialogCloses() {
        TwoSelectionDialog.showRightClickDialog(activity, "Delete?", "No", "Yes", confirm);
        // left_btn closes the dialog without telling the select listener; right_btn closes it and
        // does, so heard gets exactly one entry.
        assertFalse(click(R.id.left_btn).isShowing());
        TwoSelectionDialog.showRightClickDialog(activity, "Delete?", "No", "Yes", confirm);
        assertFalse(click(R.id.right_btn).isShowing());
        assertEquals("[confirmed]", heard.toString());

        // One button: it confirms, and the right one is not shown.
        TwoSelectionDialog.showSingleSelDialog(activity, "Done", "OK", confirm);
        // Transactions are executed here because right_btn's visibility is read before click()
        // would run them.
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).getVisibility());
        click(R.id.left_btn);
        assertEquals("[confirmed, confirmed]", heard.toString());

        TwoSelectionDialog.IOnSelectListener2 either = new TwoSelectionDialog.IOnSelectListener2() {
            @Override
            public void onSelectedLeft(TwoSelectionDialog dialog) {
                heard.add("left");
            }

            @Override
            public void onSelectedRight(TwoSelectionDialog dialog) {
                heard.add("right");
            }
        };
        // With the two-sided listener each button reports its own side, left then right.
        TwoSelectionDialog.showRightClickDialog(activity, "Retry?", "No", "Yes", either);
        click(R.id.left_btn);
        TwoSelectionDialog.showRightClickDialog(activity, "Retry?", "No", "Yes", either);
        click(R.id.right_btn);
        assertEquals("[confirmed, confirmed, left, right]", heard.toString());
    }

    @Test
    public void aDialogUpWhenThePhoneTurnsClosesWithItsScreen() {
        // The controller is kept so the same screen can be recreated, as on a rotation.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        TwoSelectionDialog.showRightClickDialog(screen.get(), "Delete?", "No", "Yes", confirm);
        screen.get().getFragmentManager().executePendingTransactions();
        // After recreation the new activity holds no fragments and the old dialog is no longer
        // showing.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getFragmentManager().getFragments().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFullListenerHearsEveryClickAndClosesTheDialogItself() {
        TwoSelectionDialog.showRightClickDialog(activity, "Log out?", "Cancel", "Log out",
                new TwoSelectionDialog.IOnTwoSelectionDialogListener() {
                    @Override
                    public void onClickMessage(TwoSelectionDialog dialog) {
                        heard.add("message");
                    }

                    @Override
                    public void onClickLeft(TwoSelectionDialog dialog) {
                        heard.add("left");
                    }

                    @Override
                    public void onClickRight(TwoSelectionDialog dialog) {
                        heard.add("right");
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onDismiss(TwoSelectionDialog dialog) {
                        heard.add("dismissed");
                    }
                });
        // Clicking the message text reports "message" and shows the text passed as the message.
        assertEquals("Log out?", ((TextView) click(R.id.msg_text).findViewById(R.id.msg_text)).getText().toString());
        // This listener's left click does not close the dialog; only onClickRight's
        // dismissAllowingStateLoss does, after which onDismiss is heard.
        assertTrue(click(R.id.left_btn).isShowing());
        assertFalse(click(R.id.right_btn).isShowing());
        assertEquals("[message, left, right, dismissed]", heard.toString());
    }
}
