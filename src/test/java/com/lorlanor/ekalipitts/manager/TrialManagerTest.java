/*
 * Checks TrialManager through its listener, which this test class implements by recording each
 * callback as a string. The first test reads the private Trialy callback by reflection and feeds
 * it status codes directly. It checks which codes reach the listener and which store the started
 * or ended flags in preferences. The second test runs initTrial and counts listener calls before
 * and after isTrialStarted is set.
 */
package com.lorlanor.ekalipitts.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import io.trialy.library.TrialyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 16: TrialManager's answer handling by status, and when initTrial asks to start the trial. */
@RunWith(RobolectricTestRunner.class)
public class TrialManagerTest implements TrialManager.TrialManagerListener {

    private final List<String> calls = new ArrayList<>();
    private final MyEkalipiPref pref = new MyEkalipiPref(App.getInstance());

    @Override
    public void onTrialExpired() {
        calls.add("expired");
    }

    @Override
    public void onTrailRemainingTime(long millis) {
        calls.add("remaining " + millis);
    }

    private TrialManager manager() {
        // TrialManager is a singleton, so the listener is set to the current test instance each
        // time.
        TrialManager.getInstance().setTrialManagerListener(this);
        return TrialManager.getInstance();
    }

    @Test
    public void eachStatusTellsTheListenerAndStoresItsFlag() {
        // Reading the callback by reflection lets the test call onResult with chosen statuses.
        TrialyCallback callback = ReflectionHelpers.getField(manager(), "mTrialyCallback");
        callback.onResult(2, 500L, "sku");
        // Status 2 reports the remaining time without setting either flag, and status 7 reaches no
        // listener.
        callback.onResult(7, 600L, "sku");
        assertEquals(List.of("remaining 500"), calls);
        assertFalse(pref.getBoolValue("isTrialStarted") || pref.getBoolValue("isTrialEnded"));
        // Status 4 reports the remaining time and sets isTrialEnded; status 1 below does the same
        // with isTrialStarted.
        callback.onResult(4, 0L, "sku");
        assertEquals("remaining 0", calls.get(1));
        assertTrue(pref.getBoolValue("isTrialEnded"));
        callback.onResult(1, 900L, "sku");
        assertEquals("remaining 900", calls.get(2));
        assertTrue(pref.getBoolValue("isTrialStarted"));
    }

    @Test
    public void initTrialStartsTheTrialOnlyUntilOneStarted() {
        manager().initTrial(App.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        // Two expired calls when no trial has started, against one once isTrialStarted is set, so
        // the extra start step only happens before a trial has begun.
        assertEquals(List.of("expired", "expired"), calls);
        pref.setBoolValue("isTrialStarted", true);
        calls.clear();
        manager().initTrial(App.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("expired"), calls);
    }
}
