/*
 * Checks the Bluetooth scan sheet against Robolectric's default adapter. Opening the sheet from
 * the dashboard must start discovery and register one receiver on the application. Two
 * ACTION_FOUND broadcasts carrying named devices must fill the list with address-and-name strings.
 * Clicking a row must toast the address, close the sheet, stop discovery and unregister that
 * receiver again.
 */
package com.lorlanor.ekalipitts.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.TestSupport;
import com.lorlanor.ekalipitts.ui.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Bluetooth scan sheet: discovery through BluetoothController, the device list and the click.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRugbeeDeviceFragmentTest {

    /**
     * Counts the receivers registered on the application. Comparing this count before and after
     * shows that the sheet adds exactly one receiver and removes it on close.
     */
    private static int receivers() {
        return shadowOf(TestSupport.app()).getRegisteredReceivers().size();
    }

    @Test
    public void dashboardScanListsFoundDevicesAndHandsOnTheClickedAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled before the dashboard is built, so the scan runs with Bluetooth
        // reported as on.
        shadowOf(adapter).setEnabled(true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        int before = receivers();
        dashboard.findViewById(R.id.button_scan_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScanRugbeeDeviceFragment sheet = (ScanRugbeeDeviceFragment) dashboard.getSupportFragmentManager().findFragmentByTag("scanDevice");
        assertTrue(adapter.isDiscovering());
        assertEquals(before + 1, receivers());

        String[][] devices = {{"00:11:22:33:44:55", "Frames"}, {"66:77:88:99:AA:BB", "Rugbee, Tag"}};
        for (String[] d : devices) {
            BluetoothDevice device = adapter.getRemoteDevice(d[0]);
            shadowOf(device).setName(d[1]);
            // Broadcasting from the dashboard reaches the receiver the sheet registered for
            // ACTION_FOUND; the looper is idled once after both broadcasts so both are delivered.
            dashboard.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = sheet.getView().findViewById(R.id.list_devices);
        assertEquals(2, list.getAdapter().getCount());
        // Each item is the address and the name joined by a comma with no escaping, so a name that
        // itself contains a comma, like the second one, is kept as it is.
        assertEquals("66:77:88:99:AA:BB,Rugbee, Tag", list.getAdapter().getItem(1));

        // A null view and position 1 select the second device; the toast shows only its address.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Selected device 66:77:88:99:AA:BB", ShadowToast.getTextOfLatestToast());
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("scanDevice"));
        assertFalse(adapter.isDiscovering());
        assertEquals(before, receivers());
    }
}
