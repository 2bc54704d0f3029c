/*
 * Wraps a layout whose root element is itself a RecyclerView. inflate inflates it, attaches it to
 * the parent if asked, and calls bind. bind finds no children: it casts the root and exposes the
 * same object as getRoot and as recyclerView. bind fails only on a null root or on a root that is
 * not a RecyclerView.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.schedule.di.AppLayouts;

public final class RecyclerViewBinding implements ViewBinding {
    private final RecyclerView root;

    public final RecyclerView recyclerView;

    private RecyclerViewBinding(
            RecyclerView root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, then added manually when attachToParent is true, which requires a
        // non-null parent.
        View root = inflater.inflate(AppLayouts.recyclerView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerViewBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Both fields point to the same view, because the layout has no separate child to look up.
        RecyclerView root = (RecyclerView) rootView;
        RecyclerView recyclerView = (RecyclerView) rootView;

        return new RecyclerViewBinding(
                root, recyclerView);
    }
}
