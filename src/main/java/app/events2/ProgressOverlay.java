/*
 * Shows a progress bar inside the action bar's custom view. Progress updates are posted to the
 * main thread, and at 100 or more the home, title and up display come back. onFinished replaces
 * the bar with a refresh button; a click on it hides the button, shows the bar again and posts a
 * ProgressEvent.
 */
package app.events2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import app.res.ResourceIds;

import app.util.AndroidUtils;

import app.interfaces.ProgressListener2;

import bus.EventBus;

import app.events.ProgressEvent;

public class ProgressOverlay implements ProgressListener2 {
	private final ActionBar actionBar;
	private final ProgressBar progressBar;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ProgressOverlay(ActionBar actionBar) {
		this.actionBar = actionBar;
		progressBar = (ProgressBar) actionBar.getCustomView().findViewById(ResourceIds.progressBar);
		// Home, title and up stay hidden while progress is shown; setProgressValue restores them
		// once progress reaches 100.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	private void onRefreshClick(View v) {
		v.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		EventBus.post(new ProgressEvent());
	}

	@Override
	public void onFinished(String artifact) {
		AndroidUtils.runOnMainThread(() -> showContentView());
	}

	private void showContentView() {
		progressBar.setVisibility(View.GONE);
		// The refresh button may be absent from the custom view, in which case the bar is just
		// hidden.
		ImageView refreshView = actionBar.getCustomView().findViewById(ResourceIds.refreshButton);

		if (refreshView != null) {
			refreshView.setVisibility(View.VISIBLE);
			refreshView.setOnClickListener(v -> onRefreshClick(v));
		}
	}

	@Override
	public void onProgress(int progress) {
		// Routing through the main-looper handler lets onProgress be called from any thread.
		mainHandler.post(() -> setProgressValue(progress));
	}

	private void setProgressValue(int progress) {
		progressBar.setProgress(progress);

		if (progress >= 100) {
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
