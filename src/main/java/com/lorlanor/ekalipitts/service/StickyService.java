/*
 * Runs a long-lived foreground service that watches Bluetooth link connect and disconnect
 * broadcasts and records the connection state in preferences. onCreate registers the receiver and
 * onDestroy unregisters it. onStartCommand posts the foreground notification and returns
 * START_STICKY, so the system may recreate the service after killing it. A stored flag makes
 * connect events after the first one be ignored until a disconnect clears it. When the app's task
 * is removed, a sticky broadcast is sent.
 */
package com.lorlanor.ekalipitts.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.ui.DashboardActivity;

import es.dmoral.toasty.Toasty;

public class StickyService extends Service {
    /**
     * Main-looper handler used to run startServiceRunnable 2 seconds after a handled connect.
     */
    Handler delayedHandler;
    Runnable startServiceRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delayedHandler = new Handler(Looper.getMainLooper());
        registerBluetoothReceiver();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        stopForeground(true);
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // While the connecting flag is set, further connect events are ignored; a disconnect
            // is always handled and clears the flag.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && new MyEkalipiPref(context).getBoolValue("boseConnecting")) {
                return;
            }
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                new MyEkalipiPref(context).setBoolValue("boseConnecting", true);
                // Any pending run is removed before posting, so at most one is ever queued.
                delayedHandler.removeCallbacks(startServiceRunnable);
                delayedHandler.postDelayed(startServiceRunnable, 2000);
                Toasty.warning(context, "connected").show();

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // A disconnect marks the connection status false and clears the connecting flag,
                // so the next connect is handled again.
                new MyEkalipiPref(context).setBoolValue("boseFrameConnectionStatus", false);
                Toasty.warning(App.getInstance().getApplicationContext(), "disconnected").show();
                new MyEkalipiPref(context).setBoolValue("boseConnecting", false);
            }
        }
    };

    /**
     * Registered in onCreate and paired with unregisterReceiver in onDestroy.
     */
    void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(bluetoothReceiver, intentFilter);
    }

    private static int FOREGROUND_NOTIFICATION_ID = 1342;

    private void showForegroundServiceNotif() {
        Intent intentActivity = new Intent(this, DashboardActivity.class);
        // Tapping the notification opens the dashboard; the pending intent uses request code 1000.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000, intentActivity, 0);
        Notification notification =
                new NotificationCompat.Builder(this, App.CHANNEL_ID)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Call announcer is running.")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker("Call announcer is running.")
                        .setContentIntent(pendingIntent)
                        .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                        .build();
        startForeground(FOREGROUND_NOTIFICATION_ID, notification);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundServiceNotif();
        // START_STICKY asks the system to recreate the service after it is killed; the
        // notification is posted again on every start command.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // A sticky broadcast stays available after it is sent, so receivers registered later still
        // get the stop signal.
        Intent intent = new Intent("com.android.ServiceStopped");
        sendStickyBroadcast(intent);
        super.onTaskRemoved(rootIntent);
    }
}
