/*
 * Opens HomeActivity from the dashboard's number-player button using the intent the dashboard
 * actually started, then checks that one sound player exists for each digit 0 to 9. The test types
 * text with no digits and expects no dialog. It then types "9 8" and drives the main looper by
 * hand to check that the HUD shows, that 9 plays first, and that 8 plays only after 9's
 * completion. The HUD must close after the last sound.
 */
package com.lorlanor.ekalipitts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.EditText;

import com.lorlanor.ekalipitts.ui.DashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/** The number player opened from the dashboard: digit sounds played in turn under the progress HUD. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;

    @Before
    public void clearSounds() {
        // digitSoundPlayers is static and survives across tests, so it is cleared first and the
        // key check sees only the players this activity creates.
        HomeActivity.digitSoundPlayers.clear();
    }

    private boolean played(int digit) {
        // This reads the private soundPool field of the digit's SoundPoolPlayer and asks the
        // Robolectric shadow whether the raw resource named digit_N was played.
        SoundPool pool = ReflectionHelpers.getField(HomeActivity.digitSoundPlayers.get(String.valueOf(digit)), "soundPool");
        int resId = home.getResources().getIdentifier("digit_" + digit, "raw", home.getPackageName());
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsEachTypedDigitAfterThePreviousOneWithTheHud() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.button_number_player).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Set<String> digits = new TreeSet<>();
        for (int digit = 0; digit <= 9; digit++) {
            digits.add(String.valueOf(digit));
        }
        // A TreeSet compares equal to any set with the same members, so this requires exactly the
        // ten keys "0" to "9".
        assertEquals(digits, HomeActivity.digitSoundPlayers.keySet());

        ((EditText) home.findViewById(R.id.inputEdt)).setText(" +");
        home.findViewById(R.id.convertBtn).performClick();
        // A space and a plus sign contain no digits, so no progress dialog may appear.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) home.findViewById(R.id.inputEdt)).setText("9 8");
        home.findViewById(R.id.convertBtn).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertTrue(played(9));
        // After 150 ms, 8 must still be waiting; after another 100 ms (250 ms in total), 8 must
        // have started. This places the end of 9's sound between those two times.
        idleFor(150);
        assertFalse(played(8));
        idleFor(100);
        assertTrue(played(8));
        assertTrue(hud.isShowing());
        // By 500 ms in total, 8 has finished and the HUD must be dismissed.
        idleFor(250);
        assertFalse(hud.isShowing());
    }
}
