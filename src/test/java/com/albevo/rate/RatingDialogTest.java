/*
 * Drives RatingDialog inside a real YoloAboutUsActivity. Each round builds a dialog, shows it,
 * clicks one star and lets two seconds of simulated time pass. It then reads three things: the
 * dialog's own state, the next activity the host started, and the rate preferences file the dialog
 * writes. The host and its preferences are shared by all three rounds, so later rounds see what
 * earlier ones stored.
 */
package com.albevo.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.rate.callback.PositiveAction;
import fast.secure.free.proxy.yolo.vpn.activity.YoloAboutUsActivity;

/**
 * The rating prompt that MainActivity shows: a choice at the threshold (5) opens the store,
 * one under it only closes; either way the prompt isn't offered again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingDialogTest {

    @Test
    public void starsAtThresholdOpenStoreAndBelowOnlyClose() {
        YoloAboutUsActivity host = Robolectric.buildActivity(YoloAboutUsActivity.class).setup().get();
        // The "agree show" check below defaults to true, so it passes only if the dialog actually
        // stored false.
        SharedPreferences prefs = host.getSharedPreferences("android_rate_pref_file", 0);

        // Four stars is under the threshold, so the dialog closes without starting an activity and
        // without setting the over-threshold flag.
        RatingDialog low = choose(host, R.id.dialog_rating_star_four, null);
        assertFalse(low.isShowing());
        assertFalse(low.goToStore);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(prefs.getBoolean("android_rate_is_agree_show_dialog", true));
        assertFalse(prefs.getBoolean("android_rate_is_click_greater_than_threshold", false));

        // Five stars starts a VIEW intent for the market details page and stores the
        // over-threshold flag as true.
        RatingDialog high = choose(host, R.id.dialog_rating_star_five, null);
        assertFalse(high.isShowing());
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=fast.secure.free.proxy.yolo.vpn", store.getDataString());
        assertTrue(prefs.getBoolean("android_rate_is_click_greater_than_threshold", false));

        // A positive action of the caller's own opens the store too.
        choose(host, R.id.dialog_rating_star_five, new PositiveAction() {});
        // getNextStartedActivity removes the intent it returns, so this reads the intent from the
        // third dialog alone.
        assertEquals(store.getDataString(), shadowOf(host).getNextStartedActivity().getDataString());
    }

    /**
     * The theme and positiveAction are set directly on the Builder's fields, and positiveAction
     * may be null.
     */
    private static RatingDialog choose(YoloAboutUsActivity host, int starId, PositiveAction action) {
        RatingDialog.Builder options = new RatingDialog.Builder(host);
        options.theme = R.style.AppRateTheme;
        options.positiveAction = action;
        RatingDialog dialog = new RatingDialog(host, options, null);
        dialog.show();
        dialog.findViewById(starId).performClick();
        // Two seconds of simulated time let any work posted or delayed after the click run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return dialog;
    }
}
