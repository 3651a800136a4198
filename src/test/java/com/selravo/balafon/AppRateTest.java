/*
 * Drives MainActivity's rate prompt through repeated Robolectric launches, which share the app's
 * stored preferences within a test, so each launch adds to the count. ShadowDialog.getShownDialogs
 * counts every dialog shown so far in the test, so the asserted numbers are running totals. The
 * tests cover when the prompt first appears, what Yes, Later and No lead to, and that a recorded
 * crash keeps it away.
 */
package com.selravo.balafon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.selravo.balafon.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rate prompt that MainActivity sets up at each launch. */
@RunWith(RobolectricTestRunner.class)
public class AppRateTest {

    @Test
    public void fromTheThirdLaunchItAsksAndYesOpensTheStorePage() {
        Screens.launch();
        Screens.launch();
        // Two launches are below the threshold, so nothing has been shown yet.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        MainActivity third = Screens.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(third.getString(R.string.rate_title), shadowOf(prompt).getTitle());
        assertEquals(third.getString(R.string.rate_msg), shadowOf(prompt).getMessage());
        assertEquals(third.getString(R.string.rate_yes), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(third.getString(R.string.rate_later), prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertEquals(third.getString(R.string.rate_no), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        // Yes must start the store page for the app's package, read from the third activity that
        // owns the dialog.
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.selravo.balafon",
                shadowOf(third).getNextStartedActivity().getDataString());
        // After Yes, another launch shows no new dialog: the running total stays at one.
        Screens.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterAsksAgainAfterThreeMoreLaunchesAndNoNeverAgain() {
        launches(3);
        // Later restarts the count, so launches four and five show nothing and the sixth, the
        // third since Later, shows the second prompt.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        launches(2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        launches(1);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // No stops the prompt for good: four more launches add no dialog.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        launches(4);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void itDoesNotAskOnceTheAppHasCrashed() {
        Screens.launch();
        // Calls the default uncaught-exception handler directly, as the runtime would for an
        // uncaught exception, so the crash after the first launch is recorded.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        launches(3);
        // These launches take the count past three, yet no prompt appears once a crash is
        // recorded.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    private static void launches(int count) {
        for (int i = 0; i < count; i++) {
            Screens.launch();
        }
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as the dismiss or the started
        // activity, before the test checks it.
        ShadowLooper.idleMainLooper();
    }
}
