/*
 * Binds a card layout that holds a button and two text views. inflate inflates the card resource,
 * optionally adds it to the parent, and calls bind on the result. bind looks up the button and
 * both texts by id in that order and wraps them with the card root. Its secondary text id differs
 * from the one the action cards use. If any child is missing, the first absent one is reported by
 * resource name in a NullPointerException.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.schedule.di.AppIds;
import app.schedule.di.AppLayouts;

public final class CardButtonBinding implements ViewBinding {
    private final MaterialCardView root;

    public final MaterialButton button;

    public final TextView primaryText;

    public final TextView secondaryText;

    private CardButtonBinding(MaterialCardView root, MaterialButton button,
                              TextView primaryText, TextView secondaryText) {
        this.root = root;
        this.button = button;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return root;
    }

    @NonNull
    public static CardButtonBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and added by hand only when attachToParent is set, so
        // bind always works on the card root; parent must be non-null in that case.
        View root = inflater.inflate(AppLayouts.cardButton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardButtonBinding bind(@NonNull View rootView) {
        // Tracks the id currently being looked up; after breaking out of the block it identifies
        // the missing view.
        int id;
        missingId: {
            id = AppIds.buttonId;
            MaterialButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = AppIds.primaryTextId;
            TextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = AppIds.secondaryTextId;
            TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            // Casting assumes the card layout's root element is a MaterialCardView.
            return new CardButtonBinding((MaterialCardView) rootView,
                    button, primaryText, secondaryText
            );
        }
        // Converts the failing numeric id to its resource name for a readable error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
