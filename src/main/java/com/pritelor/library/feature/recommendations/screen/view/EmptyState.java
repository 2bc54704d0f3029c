package com.pritelor.library.feature.recommendations.screen.view;

import android.view.View;

import com.salesforce.dreamforce.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.services.AttendeeService;

import app.recommendations2.LabelProvider;

/**
 * What the recommendations screen shows when it has nothing to list: why, and the action that
 * may help (log in, add tags).
 */
public class EmptyState {
    private final int state;
    private final String title;
    private final String message;
    private final int imageRes;
    private final String actionText;
    private final View.OnClickListener clickListener;

    EmptyState(int state, String title, String message, int imageRes, String actionText, View.OnClickListener clickListener) {
        this.state = state;
        this.title = title;
        this.message = message;
        this.imageRes = imageRes;
        this.actionText = actionText;
        this.clickListener = clickListener;
    }

    /** The state of the empty view that shows it (0: the empty content). */
    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getActionText() {
        return actionText;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public static class Builder {
        private final LabelProvider strings;
        private AttendeeService host;
        private boolean hasTagFilter;
        private boolean attendeeListEnabled = true;
        private View.OnClickListener clickListener;

        public Builder(LabelProvider strings) {
            this.strings = strings;
        }

        public Builder setHost(AttendeeService host) {
            this.host = host;
            return this;
        }

        public Builder setFilters(boolean hasTagFilter) {
            this.hasTagFilter = hasTagFilter;
            return this;
        }

        public Builder setAttendeeListEnabled(boolean enabled) {
            this.attendeeListEnabled = enabled;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public EmptyState build() {
            final boolean signedIn = host != null && host.isAuthenticated() && !host.requiresConfirmation();
            final String actionText = Controller.getAppContext().getString(
                    signedIn ? R.string.section_add_tag_button : R.string.attendee_login_button_title);
            if (hasTagFilter && !attendeeListEnabled) {
                return new EmptyState(0, strings.getNoPermissionAttendeeList(), strings.getAttendeesPermissionSubtitle(),
                        R.drawable.art_empty_list_icon, actionText, clickListener);
            }
            if (!signedIn) {
                return new EmptyState(0, strings.getNoResultsTitle(), strings.getEmptyViewLoginSubtitle(),
                        R.drawable.art_empty_list_icon, actionText, clickListener);
            }
            return new EmptyState(0, strings.getNoResultsTitle(), hasTagFilter ? strings.getTagBadgeTitle() : strings.getMatchesDescription(),
                    R.drawable.art_empty_list_icon, actionText, clickListener);
        }
    }
}
