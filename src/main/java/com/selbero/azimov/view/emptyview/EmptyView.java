/*
 * Shows one child view at a time, chosen by an integer state. Each state maps to at most one child
 * in a SparseArray, and setState hides every child except the one mapped to the current state.
 * Every constructor registers an inflated view under state 1, and a plain addView call registers
 * its child under state 0. Builder inflates a layout with a title, message, image and optional
 * button, then attaches it under a chosen state. An action set through setFragmentAction switches
 * the host to state 1 and starts a login request when clicked.
 */
package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;

import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.ViewUtil;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

public class EmptyView extends FrameLayout {
	private final static String TAG = EmptyView.class.getName();
	/**
	 * Key into views that picks the visible child; it starts at 0 and changes only through
	 * setState.
	 */
	private int state;

	/**
	 * One child per state key; putView keeps this map and the actual children in step.
	 */
	public SparseArray<View> views = new SparseArray<View>();

	public EmptyView(Context context) {
		super(context);
		addDefaultView();
	}

	/**
	 * Inflated without attaching and hidden, then registered under state 1 so it shows only after
	 * setState(1).
	 */
	private void addDefaultView() {
		View v = LayoutInflater.from(getContext()).inflate(LayoutIds.emptyViewPending, EmptyView.this, false);
		v.setVisibility(GONE);

		putView(1, v);
	}

	private void updateViewVisibility() {

		View view = views.get(state);

		// Checks every child, not only those in the map; if no view is mapped to the current
		// state, every child ends up GONE.
		for (int i = 0; i < getChildCount(); ++i) {
			View c = getChildAt(i);

			if (c.equals(view)) {
				view.setVisibility(VISIBLE);
			} else {
				c.setVisibility(GONE);
			}
		}

	}

	/**
	 * Add empty view, overrides default
	 */
	@Override
	public void addView(View child) {
		// A null child is logged and ignored, so any view already under state 0 stays in place.
		if (child == null) {
			LogUtil.logDebug(TAG, "Ignoring empty view set");
			return;
		}
		final View v = views.get(0);

		if (v != null) {
			removeView(v);
		}

		putView(0, child);
	}

	/**
	 * Put a view with a specific state
	 */
	public void putView(int state, View child) {
		View v = views.get(state);
		// An earlier view under the same key is detached first, so replacing a state never leaves
		// a stale child behind; the new child is added last and keeps its own visibility until
		// setState runs.
		if (v != null) {
			removeView(v);
		}

		views.put(state, child);
		super.addView(child);
	}

	/**
	 * Get view associated with a state
	 */
	public View getViewAt(int state) {
		return views.get(state);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		// The state is stored at once, but the visibility pass goes through
		// AndroidUtils.runOnMainThread because views may only change on the UI thread.
		AndroidUtils.runOnMainThread(() -> updateViewVisibility());
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addDefaultView();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addDefaultView();
	}

	/**
	 * Defaults are state 0, empty title and message, no image and no button.
	 */
	public static class Builder {
		private int layoutRes = LayoutIds.emptyView;
		private int state = 0;
		private String title = "";
		private String message = "";
		private Drawable image;
		private OnClickListener clickListener;
		private boolean hasAction;
		private String actionText;
		private EmptyView emptyView;
		private FragmentActivity fragment;
		private AttendeeService.SyncCallback actionCallback;

		/**
		 * Reached through forView; a null view is allowed, and build then creates one.
		 */
		private Builder(EmptyView emptyView) {
			this.emptyView = emptyView;
		}

		/**
		 * Create the empty layout view
		 */
		private View createView(EmptyView emptyView) {
			// inflate the layout
			View vw = LayoutInflater.from(emptyView.getContext()).inflate(
					layoutRes, emptyView, false);

			View root = vw.findViewById(ResourceIds.emptyViewRoot);

			root.setVisibility(View.GONE);

			TextView text = root.findViewById(ResourceIds.emptyViewTitle);
			ViewUtil.setTextOrHide(text, title);

			text = (TextView) root.findViewById(ResourceIds.emptyViewMessage);
			ViewUtil.setTextOrHide(text, message);

			ImageView img = root.findViewById(ResourceIds.emptyViewImage);

			// Without an image the image view is removed from the layout instead of left empty.
			if (image != null) {
				img.setImageDrawable(image);
			} else {
				img.setVisibility(View.GONE);
			}

			Button action = root.findViewById(ResourceIds.emptyViewAction);

			// A listener is attached only when one was given, so the button can be shown with no
			// click handling.
			if (hasAction) {
				action.setVisibility(View.VISIBLE);

				if (clickListener != null) {
					action.setOnClickListener(clickListener);
				}
				action.setText(actionText);
			} else {
				action.setVisibility(View.GONE);
			}

			return vw;
		}

		/**
		 * Act on action button click
		 */
		private void onActionClick(View v) {
			// Shows the view under state 1 and makes the host visible before asking
			// AttendeeService for a login with the stored activity and callback.
			if (emptyView != null) {
				emptyView.setState(1);
				emptyView.setVisibility(VISIBLE);
			}

			// Request the login
			AttendeeService.getInstance().requireLogin(fragment, actionCallback);
		}

		public static Builder forView(EmptyView view) {
			return new Builder(view);
		}

		public EmptyView build() {
			// Calling build twice on one builder replaces the earlier view under the same state.
			if (emptyView == null) {
				// initialise the view
				emptyView = new EmptyView(Controller.getContext());
			}

			// attach the view
			emptyView.putView(state, createView(emptyView));

			return emptyView;
		}

		public Builder setLayoutRes(int layoutRes) {
			this.layoutRes = layoutRes;
			return this;
		}

		public Builder setFragment(FragmentActivity fragment) {
			// Uses the loginAction string as button text and passes no callback.
			return setFragmentAction(fragment, Controller.getContext().getString(StringRes.loginAction), null);
		}

		public Builder setFragmentAction(FragmentActivity fragment, String actionText,
										 AttendeeService.SyncCallback callback) {
			// Forces state 2 and replaces any listener, so a later setState2 or setAction call
			// overrides these values.
			this.state = 2;
			this.hasAction = true;
			this.fragment = fragment;
			this.actionText = actionText;
			this.actionCallback = callback;
			this.clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					onActionClick(v);
				}
			};
			return this;
		}

		public Builder setImageRes(int res) {

			// A resource id of zero or less is ignored and keeps the previous image.
			if (res > 0) {
				image = Theme.DrawableBuilder.of(Controller.getContext()).setDefaultResource(res)
						.build();
			}

			return this;
		}

		public Builder setImage(Drawable image) {
			this.image = image;
			return this;
		}

		public Builder setState2(int state) {
			this.state = state;
			return this;
		}

		public Builder setMessageRes(int message) {

			// A message id of zero or less leaves the message unchanged.
			if (message > 0) {
				this.message = Controller.getContext().getString(message);
			}

			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitleRes(int title) {

			if (title > 0) {
				this.title = Controller.getContext().getString(title);
			}

			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setActionRes(OnClickListener listener, int action) {

			// An id of zero or less gives empty button text, but the button still shows if the
			// listener is not null.
			String actionText = "";

			if (action > 0) {
				actionText = Controller.getContext().getString(action);
			}

			return setAction(listener, actionText);
		}

		public Builder setAction(OnClickListener listener, String action) {
			clickListener = listener;
			actionText = action;
			// The button is shown only for a non-null listener.
			hasAction = listener != null;
			return this;
		}

	}
}
