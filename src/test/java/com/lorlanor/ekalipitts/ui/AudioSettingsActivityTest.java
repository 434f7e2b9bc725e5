/*
 * Reaches AudioSettingsActivity through the dashboard's audio-settings button and checks that
 * choosing Beep is stored through MyEkalipiPref and updates the selection text. A screen built
 * again from the same intent shows Beep checked, and a back press keeps the stored choice and
 * finishes the screen.
 */
package com.lorlanor.ekalipitts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.Constants.AudioMessageType;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Audio settings opened from the dashboard: the message type is stored, shown and checked again. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsActivityTest {

    @Test
    public void beepIsStoredShownCheckedOnReopenAndKeptByBack() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.button_audio_setting).performClick();
        // This started intent is reused for both screens below, so each gets exactly what the
        // dashboard sends.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Reads the same preferences the activity writes, so the stored choice can be checked
        // outside the screen.
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());

        AudioSettingsActivity first = Robolectric.buildActivity(AudioSettingsActivity.class, intent).setup().get();
        first.findViewById(R.id.radio_Beep).performClick();
        assertEquals(AudioMessageType.BEEP, pref.getAudioMessageType());
        assertEquals("You will receive notification in the form of Beep",
                ((TextView) first.findViewById(R.id.txt_selection)).getText().toString());

        // A fresh activity has only stored state to go on, so a checked Beep radio shows the
        // choice was read back from preferences.
        AudioSettingsActivity again = Robolectric.buildActivity(AudioSettingsActivity.class, intent).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radio_Beep)).isChecked());
        again.onBackPressed();
        // The back press must not reset the stored choice.
        assertEquals(AudioMessageType.BEEP, pref.getAudioMessageType());
        assertTrue(again.isFinishing());
    }
}
