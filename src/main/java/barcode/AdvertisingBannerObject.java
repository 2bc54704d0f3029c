/*
 * Builds a dialog that shows a QR code made from the value SyncPrefs.getQrCode returns, drawn in
 * an image view, with one OK button that only dismisses it.
 */
package barcode;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.SyncPrefs;
import app.util.AndroidUtils;
import app.util.ImageUtil;

/**
 * The barcode viewer ("/barcode_viewer"): the signed-in attendee's QR code in a dialog.
 */
public class AdvertisingBannerObject extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 240 dp converted to pixels and used as both width and height, so the code is drawn
        // square.
        int size = AndroidUtils.dipToPixels(240);
        ImageView code = new ImageView(requireContext());
        code.setImageDrawable(ImageUtil.generateQrDrawable(SyncPrefs.getQrCode(), size, size));
        return new AlertDialog.Builder(requireContext())
                .setView(code)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
