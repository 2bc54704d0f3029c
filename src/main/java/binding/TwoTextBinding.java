/*
 * Binds a LinearLayout that holds two text views. inflate inflates the resource, optionally
 * attaches it, and calls bind. bind casts the root first, then finds the first and second texts by
 * id and builds the binding. The root is passed to the constructor twice, and only the first copy
 * is stored as root. A missing text view makes bind throw NullPointerException naming its resource
 * id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.view.AzimovTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.schedule.di.AppIds;
import app.schedule.di.AppLayouts;

public final class TwoTextBinding implements ViewBinding {
    private final LinearLayout root;

    public final AzimovTextView firstText;

    public final AzimovTextView secondText;

    private TwoTextBinding(LinearLayout root, LinearLayout named,
            AzimovTextView firstText, AzimovTextView secondText) {
        this.root = root;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TwoTextBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflate detached, then add only when attachToParent is true, so bind receives the
        // LinearLayout root; parent must then be non-null.
        View root = inflater.inflate(AppLayouts.twoText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TwoTextBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast comes before any id lookup, so a root that is not a LinearLayout fails with
            // ClassCastException before a missing child can be reported.
            LinearLayout named = (LinearLayout) rootView;

            id = AppIds.firstTextId;
            AzimovTextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = AppIds.secondTextId;
            AzimovTextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            return new TwoTextBinding(named, named, firstText, secondText);
        }
        // After a break, id holds the text view id that was not found, converted here to its
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
