package app.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the camera barcode scanner (a device and a scanning library that can't be had here):
 * the code is typed into a field, and the button hands it to the listener as a scan.
 */
public class CodeEntryScannerFragment extends Fragment {

    private ScanListener listener;

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText field = new EditText(inflater.getContext());
        field.setSingleLine(true);
        field.setHint("Code");
        Button button = new Button(inflater.getContext());
        button.setText("Scan");
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onScanned(new ScanResult(field.getText().toString().trim()));
            }
        });
        layout.addView(field);
        layout.addView(button);
        return layout;
    }
}
