/*
 * Binds the compact action card layout to typed references. inflate creates it from its own layout
 * resource, adds it to the parent only on request, and delegates to bind. bind resolves a row and
 * two text views by id and pairs them with the card root. It uses the same child ids as the full
 * action card, so one layout can stand in for the other. A missing child ends the lookup at once
 * and raises NullPointerException naming that id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.actions.integration.view.ActionViewRow;
import com.google.android.material.card.MaterialCardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.schedule.di.AppIds;
import app.schedule.di.AppLayouts;

public final class ActionCardCompactBinding implements ViewBinding {
    private final MaterialCardView root;

    public final ActionViewRow row;

    public final TextView primaryText;

    public final TextView secondaryText;

    private ActionCardCompactBinding(MaterialCardView root, ActionViewRow row,
            TextView primaryText, TextView secondaryText) {
        this.root = root;
        this.row = row;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return root;
    }

    @NonNull
    public static ActionCardCompactBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false to the inflater and adding manually means bind receives the card itself; a
        // true attachToParent with a null parent fails on addView.
        View root = inflater.inflate(AppLayouts.actionCardCompact, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActionCardCompactBinding bind(@NonNull View rootView) {
        // Records each id before its lookup, so that after a break it still names the child that
        // was missing.
        int id;
        missingId: {
            id = AppIds.rowId;
            ActionViewRow row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            id = AppIds.primaryTextId;
            TextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = AppIds.rowSecondaryTextId;
            TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            // The root must be a MaterialCardView in the layout, or this cast throws.
            return new ActionCardCompactBinding((MaterialCardView) rootView, row, primaryText,
                    secondaryText);
        }
        // The resource name of the failing id makes the error message point at the absent view
        // instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
