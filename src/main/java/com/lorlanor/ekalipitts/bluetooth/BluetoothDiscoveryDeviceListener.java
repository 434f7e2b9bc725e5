/*
 * Callback contract for a Bluetooth controller to report discovery start and end, each found
 * device, adapter state changes and the end of pairing.
 */
package com.lorlanor.ekalipitts.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDiscoveryDeviceListener {

    public void onDeviceDiscoveryStarted();

    public void setBluetoothController(BluetoothController bluetoothController);

    public void onDeviceDiscovered(BluetoothDevice device);

    public void onDeviceDiscoveryEnd();

    public void onBluetoothStatusChanged();

    public void onBluetoothTurningOn();

    public void onDevicePairingEnded();
}
