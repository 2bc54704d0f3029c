/*
 * Plays a video from the app's raw resources, named by the navigation's target URL, full screen
 * without an action bar. setupVideo attaches a media controller, shows the loading indicator and
 * hides it once the video is prepared. The completion listener is the activity when it implements
 * one, otherwise the completionListener field. Playback starts on each resume and pauses on each
 * pause.
 */
package app.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbero.azimov.Controller;

import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Full screen video Fragment.
 *
 */
public class VideoFragment2 extends BaseFragment {

  private VideoView videoView;
  private MediaPlayer.OnCompletionListener completionListener;
  private String videoUrl;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.videoFragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    videoView = view.findViewById(ResourceIds.videoView);

    if (!TextUtils.isEmpty(getNavigation().getTargetUrl())) {
      videoUrl = "android.resource://" + Controller.getAppContext().getPackageName() + "/raw/" + getNavigation().getTargetUrl();
    }

    setupVideo();
  }

  @Override
  protected boolean shouldShowActionBar() {
    return false;
  }

  protected void setupVideo() {
    // Without a URL no player, controller or loading indicator is set up.
    if (videoUrl == null) {
      return;
    }
    Uri uri = Uri.parse(videoUrl);
    MediaController ctlr = new MediaController(videoView.getContext());
    ctlr.setAnchorView(videoView);
    videoView.setMediaController(ctlr);
    videoView.setVideoURI(uri);
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        setLoadingVisible(false);
      }
    });
    videoView.requestFocus();

    // The activity is preferred as completion listener; the field is used only when the activity
    // does not implement the interface.
    if (getActivity() instanceof MediaPlayer.OnCompletionListener) {
      videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) getActivity());
    } else if (completionListener != null) {
      videoView.setOnCompletionListener(completionListener);
    }

    // Shown after setup; the prepared callback above hides it again.
    setLoadingVisible(true);
  }

  @Override
  public void onResume() {
    super.onResume();

    if (videoView != null) {
      // Starts or resumes playback; videoView is null only before the view has been created.
      videoView.start();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (videoView != null) {
      videoView.pause();
    }
  }

  private void setLoadingVisible(boolean visible) {
    View view = getView();
    if (view != null) {
      view.findViewById(ResourceIds.loadingIndicator)
          .setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
