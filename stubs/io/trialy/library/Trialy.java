// Stand-in for the Trialy trial-licence client (not served by any registry).
package io.trialy.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Trialy trial-licence client (not served by any registry). The trial server
 * is not reachable from this build, so this stand-in is a server that always refuses: every
 * check and every start request answers {@link #STATUS_TRIAL_ENDED} with no time left. No
 * answer it gives can start or continue a trial. Answers reach the callback on the main looper,
 * as a network reply would.
 */
public class Trialy {

    /** The trial began with this request. */
    public static final int STATUS_TRIAL_JUST_STARTED = 1;
    /** The trial is running. */
    public static final int STATUS_TRIAL_RUNNING = 2;
    /** The trial is over (or may not be started); the only status this stand-in gives. */
    public static final int STATUS_TRIAL_ENDED = 3;
    /** The trial ran out during this request. */
    public static final int STATUS_TRIAL_JUST_ENDED = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The context and app key would address the server; with no server they are not kept. */
    public Trialy(Context context, String appKey) {
    }

    /** Asks for the trial state of the SKU: always ended. */
    public void checkTrial(String sku, TrialyCallback callback) {
        refuse(sku, callback);
    }

    /** Asks to start the SKU's trial: refused, the trial counts as ended. */
    public void startTrial(String sku, TrialyCallback callback) {
        refuse(sku, callback);
    }

    private void refuse(final String sku, final TrialyCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.onResult(STATUS_TRIAL_ENDED, 0L, sku));
    }

    /** Readable text for a status code. */
    public static String getStatusMessage(int status) {
        switch (status) {
            case STATUS_TRIAL_JUST_STARTED:
                return "Trial just started";
            case STATUS_TRIAL_RUNNING:
                return "Trial running";
            case STATUS_TRIAL_ENDED:
                return "Trial over";
            case STATUS_TRIAL_JUST_ENDED:
                return "Trial just ended";
            default:
                return "Unknown status " + status;
        }
    }
}
