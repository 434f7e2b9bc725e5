/*
 * Receives broadcasts but its onReceive body is empty, so every intent delivered here is ignored.
 */
package com.lorlanor.ekalipitts.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
