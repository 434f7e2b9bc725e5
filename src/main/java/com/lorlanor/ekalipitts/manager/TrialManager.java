/*
 * Keeps one shared trial tracker that asks the Trialy library about the premium-features trial and
 * passes each answer to a single registered listener. initTrial always checks the trial and also
 * starts it unless a stored flag says it already started. Both calls answer through the same
 * callback. The callback records trial state as boolean preferences and turns the status code into
 * a remaining-time call or an expired call on the listener. Answers that arrive while no listener
 * is set still update the preferences but reach no one.
 */
package com.lorlanor.ekalipitts.manager;

import android.content.Context;
import android.util.Log;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import io.trialy.library.Trialy;
import io.trialy.library.TrialyCallback;

/**
 * @Description : Trial Application Manager.
 *
 */
public class TrialManager {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static TrialManager trialManager;
    /**
     * Holds only one listener at a time: setting another replaces it, and setting null stops
     * delivery.
     */
    private TrialManagerListener trialManagerListener;

    /**
     * The same SKU goes to both checkTrial and startTrial, so both refer to one trial.
     */
    private static final String PRODUCT_ID_TRIAL = "com.lorlanor.ekalipitts.PREMIUM_FEATURES";

    public interface TrialManagerListener {
        void onTrialExpired();

        void onTrailRemainingTime(long millis);
    }

    /**
     * Handles every answer from checkTrial and startTrial. It opens preferences from the
     * application context, so it does not depend on the context that started the check. Any
     * exception inside, including one from the listener, is caught and printed, and the status log
     * line is then skipped.
     */
    private TrialyCallback mTrialyCallback = (int status, long timeRemaining, String sku) -> {
        MyEkalipiPref pref =new MyEkalipiPref(App.getInstance().getApplicationContext());

        try {
            switch (status) {
                case 1:
                    // Only case 1 sets isTrialStarted, and that flag later stops initTrial from
                    // calling startTrial again.
                    pref.setBoolValue("isTrialStarted",true);
                    if (trialManagerListener != null) {
                        trialManagerListener.onTrailRemainingTime(timeRemaining);
                    }
                    break;
                case 2:
                    if (trialManagerListener != null) {
                        trialManagerListener.onTrailRemainingTime(timeRemaining);
                    }
                    break;
                case 3:
                    // Cases 3 and 4 both set isTrialEnded. Case 3 reports expiry, while case 4
                    // reports the remaining time before setting the flag.
                    pref.setBoolValue("isTrialEnded",true);
                    if (trialManagerListener != null) {
                        trialManagerListener.onTrialExpired();
                    }
                    break;
                case 4:
                    if (trialManagerListener != null) {
                        trialManagerListener.onTrailRemainingTime(timeRemaining);
                    }
                    pref.setBoolValue("isTrialEnded",true);
                    break;
                // Any other code changes nothing and reaches only the log line.
                default:
                    break;
            }
            Log.i("TRIALY", "Returned status: " + Trialy.getStatusMessage(status));
        }  catch (Exception e) {
            e.printStackTrace();
        }

    };

    private TrialManager() {
    }

     /**
      * Synchronized so two threads cannot each create an instance on first use.
      */
     public synchronized static TrialManager getInstance() {
         if (trialManager == null) {
             trialManager = new TrialManager();
         }
         return trialManager;
    }

    /**
     * Builds a new Trialy client on every call. isTrialStarted stays false until the callback has
     * seen status 1, so each call made before that answer arrives issues startTrial again.
     */
    public void initTrial(Context context) {
        MyEkalipiPref pref =new MyEkalipiPref(context);
        Trialy mTrialy = new Trialy(context, "YOUR_TRIALY_APP_KEY");
        mTrialy.checkTrial(PRODUCT_ID_TRIAL, mTrialyCallback);
        if(!pref.getBoolValue("isTrialStarted")){
            mTrialy.startTrial(PRODUCT_ID_TRIAL, mTrialyCallback);
        }
    }

    public TrialManagerListener getTrialManagerListener() {
        return trialManagerListener;
    }

    public void setTrialManagerListener(TrialManagerListener trialManagerListener) {
        this.trialManagerListener = trialManagerListener;
    }
}
