/*
 * Wraps a layout that consists of a single text view. inflate inflates it, attaches it to the
 * parent if asked, and delegates to bind. bind casts the root and exposes that one view both as
 * getRoot and as textView. No id lookup happens, so only a null root or a wrongly typed root makes
 * it fail.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.view.AzimovTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.schedule.di.AppLayouts;

public final class TextViewBinding implements ViewBinding {
    private final AzimovTextView root;

    public final AzimovTextView textView;

    private TextViewBinding(AzimovTextView root, AzimovTextView textView) {
        this.root = root;
        this.textView = textView;
    }

    @Override
    @NonNull
    public AzimovTextView getRoot() {
        return root;
    }

    @NonNull
    public static TextViewBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added by hand only on request; a null parent with attachToParent
        // true fails.
        View root = inflater.inflate(AppLayouts.textView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextViewBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Root and textView are the same object; the layout root is the text view itself.
        AzimovTextView root = (AzimovTextView) rootView;
        AzimovTextView textView = (AzimovTextView) rootView;

        return new TextViewBinding(root, textView);
    }
}
