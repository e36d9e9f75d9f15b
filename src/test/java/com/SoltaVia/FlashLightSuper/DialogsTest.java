/*
 * Robolectric tests of the quit and rate dialogs, driven through MainActivity. Each test starts
 * the app with Phone.start, builds and resumes MainActivity, and reads the flags that RateDialog
 * writes to the "apprater" preferences. nextRun stands for a later launch by taking the activity
 * through stop and restart.
 */
package com.SoltaVia.FlashLightSuper;

import static com.SoltaVia.FlashLightSuper.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.SoltaVia.common.util.InterstitialAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DialogsTest {
    private FlashLightApplication app;
    private ActivityController<MainActivity> controller;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = Phone.start();
        prefs = app.getSharedPreferences("apprater", 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private AlertDialog nextRun() {
        controller.pause().stop().restart().start().resume();
        idle();
        // Returns the latest dialog ever shown, so the same object coming back means no new dialog
        // appeared, and null means none was shown in this test.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle lets the work posted by the button listener finish before the asserts.
        idle();
    }

    @Test
    public void firstBackAsksToQuitAndLaterBacksGoHome() {
        MainActivity activity = controller.get();
        activity.onBackPressed();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // Once the quit dialog has been declined, back starts the home screen instead of asking
        // again.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // With first_back stored as true, back followed by Yes on the latest dialog must finish
        // the activity.
        prefs.edit().putBoolean("first_back", true).commit();
        activity.onBackPressed();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFromTheSecondRunOpensTheStoreAndStopsThePrompt() {
        // The first run shows no rate dialog; nextRun then shows it.
        assertNull(ShadowAlertDialog.getLatestDialog());
        AlertDialog rate = nextRun();
        assertTrue(rate.isShowing());
        click(rate, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.SoltaVia.FlashLightSuper", store.getDataString());
        assertTrue(prefs.getBoolean("dont_show_again", false));
        // After Rate, the next run shows no new dialog, so the latest one is still the same
        // object.
        assertSame(rate, nextRun());
    }

    @Test
    public void laterPromptsAgainAndNoThanksStops() {
        click(nextRun(), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(prefs.getBoolean("dont_show_again", false));
        click(nextRun(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("dont_show_again", false));
    }

    @Test
    public void noPromptOverAnOpenAdOrOnTablets() {
        // adOpened is a static flag, and +large makes the screen large; in both cases the run
        // shows no dialog at all.
        InterstitialAds.adOpened = true;
        assertNull(nextRun());
        InterstitialAds.adOpened = false;
        RuntimeEnvironment.setQualifiers("+large");
        assertNull(nextRun());
    }
}
