package com.lorlanor.ekalipitts.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrinex.logger.AppLogger;

/**
 * Logs when a wired headset is plugged in or out (HEADSET_PLUG, extra "state" 1 or 0). The
 * announcer itself asks AudioManager for the headset route when it speaks.
 */
public class HeadsetInOutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        AppLogger.getInstance().logEvent(getClass().getSimpleName(),
                plugged ? "Headset plugged in" : "Headset unplugged");
    }
}
