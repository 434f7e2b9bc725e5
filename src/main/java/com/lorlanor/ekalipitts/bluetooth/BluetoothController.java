/*
 * The constructor registers one receiver on the activity for five Bluetooth broadcasts, and each
 * broadcast becomes one listener callback. The listener is also handed this controller, so it can
 * start or cancel discovery, and those calls go straight to the adapter. The receiver stays
 * registered until close, which must be called once before the activity goes away; a second call
 * makes unregisterReceiver throw IllegalArgumentException.
 */
package com.lorlanor.ekalipitts.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Runs Bluetooth discovery on the adapter and reports discovery, adapter-state and pairing
 * broadcasts to a BluetoothDiscoveryDeviceListener until it is closed.
 */
@SuppressLint("MissingPermission")
public class BluetoothController {

    /**
     * The activity holds the receiver registration, so registering and unregistering both go
     * through it.
     */
    private final Activity context;
    /**
     * May be null on a device without Bluetooth; the discovery methods check for that, but the
     * receiver is registered either way.
     */
    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothDiscoveryDeviceListener listener;

    /**
     * Registered without a handler, so onReceive runs on the main thread and the listener
     * callbacks run there too.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // A found-device broadcast that carries no EXTRA_DEVICE is dropped.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    listener.onDeviceDiscovered(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onDeviceDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onDeviceDiscoveryEnd();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only STATE_TURNING_ON goes to onBluetoothTurningOn; every other state, including
                // ON, OFF, TURNING_OFF and a missing extra read as ERROR, goes to
                // onBluetoothStatusChanged.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_TURNING_ON) {
                    listener.onBluetoothTurningOn();
                } else {
                    listener.onBluetoothStatusChanged();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Any bond state except BONDING counts as the end of pairing, so both BOND_BONDED
                // and BOND_NONE, a failed or removed bond, reach onDevicePairingEnded.
                if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR) != BluetoothDevice.BOND_BONDING) {
                    listener.onDevicePairingEnded();
                }
            }
        }
    };

    public BluetoothController(Activity context, BluetoothAdapter bluetoothAdapter, BluetoothDiscoveryDeviceListener listener) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        // The listener is handed the controller last, after the receiver is registered, so it can
        // then drive startDiscovery and cancelDiscovery.
        listener.setBluetoothController(this);
    }

    /**
     * Restarts discovery when it is already running. Does nothing without an adapter.
     */
    public void startDiscovery() {
        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    public void cancelDiscovery() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Stops the broadcasts; the listener hears nothing more.
     */
    public void close() {
        context.unregisterReceiver(receiver);
    }
}
