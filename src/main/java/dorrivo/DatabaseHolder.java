/*
 * Shows a text report, built once when the view is created, of the Bluetooth adapter state, the
 * fine location permission and whether together they allow beacon monitoring.
 */
package dorrivo;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.fragments.BaseFragment;
import app.util.AndroidUtils;

/**
 * The beacon debug status ("/beacon_debug_status"): whether the device can monitor beacons now
 * (Bluetooth on, location permission granted).
 */
public class DatabaseHolder extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView root = new ScrollView(inflater.getContext());
        // 8 dp of padding, converted to pixels for the device density.
        int padding = AndroidUtils.dipToPixels(8);
        root.setPadding(padding, padding, padding, padding);
        TextView status = new TextView(inflater.getContext());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, which is reported as "not
        // supported".
        String bluetooth = adapter == null ? "not supported" : adapter.isEnabled() ? "on" : "off";
        boolean location = ContextCompat.checkSelfPermission(inflater.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Monitoring is "possible" only when Bluetooth reads "on" and the permission is granted.
        // For example, Bluetooth on with the permission not granted gives "not possible".
        status.setText("Bluetooth: " + bluetooth + "\nLocation permission: " + (location ? "granted" : "not granted")
                + "\nBeacon monitoring: " + ("on".equals(bluetooth) && location ? "possible" : "not possible"));
        root.addView(status);
        return root;
    }
}
