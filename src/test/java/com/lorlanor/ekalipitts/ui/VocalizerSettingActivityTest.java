/*
 * Drives the vocalizer settings screen the way a user reaches it: the test clicks the dashboard
 * button and launches the intent that click started. It then checks the stored preferences and
 * what a later announcement does with them. SLIDERS and KEYS are paired by position, so move,
 * assertStored and assertShown each walk index i over one slider and its preference key. Passing
 * fewer values touches only the leading entries. One test traces slider values through to the
 * speech service's volume, pitch, rate, repeat count and delay. The other checks the defaults on
 * first launch and after Reset.
 */
package com.lorlanor.ekalipitts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.github.florent37.androidslidr.Slidr;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.service.SpeechService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Vocalizer settings opened from the dashboard: the sliders, Reset, Help, and the announcement that uses them. */
@RunWith(RobolectricTestRunner.class)
public class VocalizerSettingActivityTest {

    /**
     * Order matters: SLIDERS[i] must be the slider for KEYS[i], because every helper pairs them by
     * index alone.
     */
    private static final int[] SLIDERS = {R.id.slider_voice, R.id.slider_pitch, R.id.slider_rate,
            R.id.slider_repeat_announcement, R.id.slider_delay};
    private static final String[] KEYS = {"volumeSetting", "pitchSetting", "rateSetting",
            "repeatAnnouncement", "delayAnnouncement"};

    /**
     * Uses the exact intent the dashboard starts, so a broken button or a wrong target class fails
     * here; getNextStartedActivity would give null if the click started nothing.
     */
    private VocalizerSettingActivity open() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.button_vocalizer_setting).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(VocalizerSettingActivity.class, intent).setup().get();
    }

    /**
     * Sets sliders from the first onward; more values than SLIDERS holds would throw
     * ArrayIndexOutOfBoundsException.
     */
    private void move(VocalizerSettingActivity activity, float... values) {
        for (int i = 0; i < values.length; i++) {
            ((Slidr) activity.findViewById(SLIDERS[i])).setCurrentValue(values[i]);
        }
    }

    /**
     * The fallback is -1, which no slider can store, so a missing key fails instead of matching a
     * default.
     */
    private void assertStored(int... expected) {
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(KEYS[i], expected[i], pref.getIntValue(KEYS[i], -1));
        }
    }

    private void assertShown(VocalizerSettingActivity activity, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            // A delta of 0f demands the exact value, with no rounding tolerance.
            assertEquals(KEYS[i], expected[i], ((Slidr) activity.findViewById(SLIDERS[i])).getCurrentValue(), 0f);
        }
    }

    @Test
    public void slidersStoreSettingsThatTheNextAnnouncementUses() {
        VocalizerSettingActivity activity = open();
        move(activity, 57.8f, 80.5f, 150.2f, 2.9f, 2.4f);
        // Fractional positions are stored truncated, not rounded: 57.8 gives 57, 80.5 gives 80 and
        // 2.9 gives 2.
        assertStored(57, 80, 150, 2, 2);
        // The Help menu item must start an ACTION_VIEW intent for the help page anchor.
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://api.example/help/ecahelp.html#topic9", help.getDataString());

        // Starts the speech service as an incoming call would, with a phonetic name, after the
        // settings above were saved.
        Intent call = new Intent(activity, SpeechService.class).putExtra(SpeechService.EXTRA_PHONETIC_NAME, "ravi");
        SpeechService service = Robolectric.buildService(SpeechService.class, call).create().startCommand(0, 1).get();
        // Initialisation is completed by hand; the speak call then carries the stored volume as a
        // fraction, 57 / 100 = 0.57.
        TestSupport.initTts();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(0.57f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
        // Rate and pitch are read from the engine's private mParams bundle by reflection, and they
        // stay the raw stored integers 150 and 80.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
        // With the stored delay of 2, no second utterance exists at 1900 ms, but one does by 2100
        // ms, which fits a two-second gap. After the stored repeat count of 2, the service has
        // stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void firstLaunchAndResetShowAndStoreTheDefaults() {
        VocalizerSettingActivity activity = open();
        // The defaults are 100 for volume, pitch and rate, 3 repeats and a delay of 5.
        assertShown(activity, 100, 100, 100, 3, 5);
        move(activity, 20, 60, 300, 9, 1);
        // Reset must restore both the preferences and the slider positions, not only one of them.
        activity.findViewById(R.id.reset_setting).performClick();
        assertStored(100, 100, 100, 3, 5);
        assertShown(activity, 100, 100, 100, 3, 5);
    }
}
