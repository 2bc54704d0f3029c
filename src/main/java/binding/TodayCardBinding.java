/*
 * Binds the today card layout, a ConstraintLayout that contains a list, a title, a spacing view
 * and an image. inflate inflates the resource, optionally attaches it, and hands the root to bind.
 * bind looks up four children in order (recycler view, title, space, image) and builds the binding
 * from them. Lookup stops at the first child that is absent and throws with its resource name. The
 * binding therefore exists only when all four children are present, although it exposes fields for
 * three of them.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.library.feature.today.view.ScreenRatioSpace;

import app.schedule.di.AppIds;
import app.schedule.di.AppLayouts;

public final class TodayCardBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final RecyclerView recyclerView;

    public final TextView titleText;

    public final ImageView imageView;

    /**
     * The space argument takes part in construction but is not assigned to any field, so callers
     * cannot reach it through the binding.
     */
    private TodayCardBinding(ConstraintLayout root, RecyclerView recyclerView,
            TextView titleText, ScreenRatioSpace space, ImageView imageView) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static TodayCardBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // Adding the view manually after a detached inflate keeps the root as bind's input; parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(AppLayouts.todayCard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TodayCardBinding bind(@NonNull View rootView) {
        // Remembers which id was being resolved, so the error after the labeled block can name it.
        int id;
        missingId: {
            id = AppIds.recyclerViewId;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = AppIds.titleTextId;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The space view is required even though it is not kept; a layout without it throws
            // like any other missing child.
            id = AppIds.spaceId;
            ScreenRatioSpace space = ViewBindings.findChildViewById(rootView, id);
            if (space == null) {
                break missingId;
            }

            id = AppIds.imageViewId;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout or this cast throws ClassCastException.
            return new TodayCardBinding((ConstraintLayout) rootView, recyclerView, titleText,
                    space, imageView);
        }
        // The numeric id becomes a resource name so the message identifies the missing child.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
