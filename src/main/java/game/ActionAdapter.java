/*
 * Shows a list of GameTab actions as RecyclerView cards, each with a picture, a title and an
 * optional usage subtitle, and reports taps through a single OnActionClickListener. Theme colors
 * are resolved once per adapter in ActionColors and passed to every holder when it is created, so
 * binding only sets content. When the footer flag is on, the item count grows by one and the last
 * position is bound as an invisible blank cell instead of an action. Replacing the list goes
 * through setActions, which refreshes all rows.
 */
package game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.ViewUtil;

import java.util.ArrayList;

import com.selbero.azimov.model.Theme;

public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> {
    private ArrayList<GameTab> actions;
    /**
     * Resolved from the application context when the adapter is built, so theme changes made after
     * that are not seen by this adapter.
     */
    private final ActionColors colors = new ActionColors(Controller.getAppContext());
    private OnActionClickListener listener;
    /**
     * Off by default. It is read on every count and position check, but changing it does not
     * notify the view, so ActionsTabFragment sets it before attaching the adapter.
     */
    private boolean showFooter = false;

    private static class ActionColors {
        final int backgroundColor;

        final int subtitleColor;

        final int titleColor;

        private ActionColors(Context context) {
            this.titleColor = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.colorActionTitle).resolveRequiredColor();
            this.subtitleColor = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.colorActionSubtitle).resolveRequiredColor();
            this.backgroundColor = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.colorActionBackground).resolveRequiredColor();
        }
    }

    public static class ActionViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView subtitleView;
        public TextView titleView;

        public View view;

        /**
         * Colors are applied here rather than in bind because they are the same for every row and
         * survive recycling.
         */
        public ActionViewHolder(View itemView, ActionColors colors) {
            super(itemView);
            this.view = itemView;
            this.subtitleView = (TextView) itemView.findViewById(ResourceIds.actionSubtitle);
            this.titleView = (TextView) itemView.findViewById(ResourceIds.actionTitle);
            this.imageView = (ImageView) itemView.findViewById(ResourceIds.actionPicture);
            this.titleView.setTextColor(colors.titleColor);
            this.subtitleView.setTextColor(colors.subtitleColor);
            this.subtitleView.setBackgroundColor(colors.backgroundColor);
        }

        /**
         * Called for every non-footer position on a holder that may be recycled, so the subtitle's
         * visibility is set on both paths.
         */
        private void bind(GameTab action) {
            ImageUtil.ImageRequest.createFromString(this.imageView, action.getPictureUrl()).setPlaceholderSpec(ViewUtil.PlaceholderType.GENERIC).load();
            this.titleView.setText(action.getLabel());
            String usageText = action.getUsageText();
            // Empty or missing usage text hides the subtitle with GONE so the title takes its
            // space; the early return keeps the visible case from reaching that line.
            if (AndroidUtils.hasText(usageText)) {
                this.subtitleView.setText(usageText);
                this.subtitleView.setVisibility(View.VISIBLE);
                return;
            }
            this.subtitleView.setVisibility(View.GONE);
        }
    }

    public interface OnActionClickListener {
        void onActionClick(GameTab action);
    }

    public ActionAdapter(ArrayList<GameTab> actions) {
        this.actions = actions;
    }

    private void onItemClicked(GameTab action, View view) {
        OnActionClickListener onActionClickListener = this.listener;
        if (onActionClickListener != null) {
            onActionClickListener.onActionClick(action);
        }
    }

    /**
     * Returns a fresh empty GameTab for the footer position so callers get a non-null item; any
     * other position indexes straight into the list.
     */
    public Object getItem(int position) {
        if (isFooter(position)) {
            return new GameTab();
        }
        return this.actions.get(position);
    }

    /**
     * Example: with three actions and the footer on, getItemCount is 4 and only position 3 is the
     * footer.
     */
    public boolean isFooter(int position) {
        return this.showFooter && position == getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        if (isFooter(position)) {
            // INVISIBLE rather than GONE keeps the footer cell's layout space.
            holder.view.setVisibility(View.INVISIBLE);
            return;
        }
        GameTab action = (GameTab) getItem(position);
        holder.bind(action);
        // Restored to visible because a recycled holder may have been the footer before.
        holder.view.setVisibility(View.VISIBLE);
        // The lambda captures this position's action, so the click listener is replaced on each
        // bind.
        holder.view.setOnClickListener(v -> onItemClicked(action, v));
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.actionItem, parent, false), this.colors);
    }

    public void setActions(ArrayList<GameTab> actions) {
        this.actions = actions;
        notifyDataSetChanged();
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.listener = onActionClickListener;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        if (this.showFooter) {
            return this.actions.size() + 1;
        }
        return this.actions.size();
    }

    @Override
    public long getItemId(int position) {
        // Derived from the item's hashCode; for the footer position this is the hash of a newly
        // built GameTab.
        return (long) getItem(position).hashCode();
    }
}
