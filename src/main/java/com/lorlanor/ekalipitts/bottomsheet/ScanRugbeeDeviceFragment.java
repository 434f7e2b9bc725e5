/*
 * Bottom-sheet device picker that starts Bluetooth discovery as soon as its view is created and
 * lists each reported device as an "address,name" row. Tapping a row passes the address to an
 * optional listener and closes the sheet. The controller is made in onViewCreated and, in
 * onDestroy, its discovery is cancelled and it is closed. Only the discovery callback does any
 * work; the other controller events are ignored.
 */
package com.lorlanor.ekalipitts.bottomsheet;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.bluetooth.BluetoothController;
import com.lorlanor.ekalipitts.bluetooth.BluetoothDiscoveryDeviceListener;

public class ScanRugbeeDeviceFragment extends DialogFragment {

    /**
     * Created in onViewCreated and released in onDestroy, so it lives as long as the fragment.
     */
    private BluetoothController bluetoothController;
    private ListDevicesAdapter listDevicesAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_scan_device, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), R.style.BottomSheetDialogStyle) {
            @Override
            public void show() {
                FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
                super.show();
            }
        };
    }

    /**
     * Optional; when no listener is set, a tap only closes the sheet.
     */
    DeviceClickListener onDeviceClickListener;

    public void setOnDeviceClickListener(DeviceClickListener onDeviceClickListener) {
        this.onDeviceClickListener = onDeviceClickListener;
    }

    public class DeviceItem {
        String item, address;

        DeviceItem(String item, String address) {
            this.item = item;
            this.address = address;
        }
    }

    private ListView list_devices;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list_devices = view.findViewById(R.id.list_devices);
        // Holds plain strings built from discovered devices, not DeviceItem objects.
        listDevicesAdapter = new ListDevicesAdapter(requireContext(), R.layout.item_device);
        list_devices.setAdapter(listDevicesAdapter);

        // Items are stored as "address,name"; the address is passed on
        list_devices.setOnItemClickListener((parent, itemView, position, id) -> {
            if (onDeviceClickListener != null)
                onDeviceClickListener.onDeviceClick(listDevicesAdapter.getItem(position).toString().split(",")[0]);
            // Closes after any tap, whether or not a listener was set.
            dismiss();
        });

        // The anonymous listener is the only place discovery results reach this screen.
        bluetoothController = new BluetoothController(getActivity(), BluetoothAdapter.getDefaultAdapter(), new BluetoothDiscoveryDeviceListener() {

            @Override
            public void setBluetoothController(BluetoothController bluetoothController) {

            }

            @Override
            public void onDeviceDiscoveryStarted() {

            }

            @Override
            public void onDeviceDiscovered(BluetoothDevice device) {
                // A device with no name gives "address,null" from string concatenation; there is
                // no de-duplication, so each report adds a row.
                listDevicesAdapter.add(device.getAddress() + "," + device.getName());
                listDevicesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeviceDiscoveryEnd() {

            }

            @Override
            public void onBluetoothStatusChanged() {

            }

            @Override
            public void onBluetoothTurningOn() {

            }

            @Override
            public void onDevicePairingEnded() {

            }
        });
        // Discovery starts right after setup, so results arrive while the sheet is open.
        bluetoothController.startDiscovery();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discovery is cancelled before the controller is closed.
        bluetoothController.cancelDiscovery();
        bluetoothController.close();
    }

    /**
     * Receives only the address string split from the tapped row.
     */
    public interface DeviceClickListener {
        void onDeviceClick(String address);
    }

    /**
     * Raw ArrayAdapter over the item_device layout, which must be a TextView for the default
     * adapter to show each string.
     */
    class ListDevicesAdapter extends ArrayAdapter {
        ListDevicesAdapter(Context context, int resourceId) {
            super(context, resourceId);
        }
    }
}
