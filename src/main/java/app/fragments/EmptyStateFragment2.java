/*
 * Builds the empty view when the view is created, choosing its content from the attendee's state.
 * A logged-out attendee gets a login prompt and state 2, and the arguments can override its
 * picture and title. A logged-in attendee gets state 0 with one of three messages: an opt-in
 * prompt when sync is enabled, a stream title when the list and the stream feature are enabled, or
 * a no-attendees message otherwise. A failed or unknown login result puts the view back to state
 * 2.
 */
package app.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.ResultCallback;
import app.core.SyncPrefs;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.AndroidUtils;

import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.services.FeatureRestrictions.RestrictedFeature;
import com.selbero.azimov.view.emptyview.EmptyView;

public class EmptyStateFragment2 extends NavigableFragment {

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.emptyStateFragment, null);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final EmptyView emptyView =
        view.findViewById(ResourceIds.emptyView);
    final EmptyView.Builder emptyViewBuilder = EmptyView.Builder.forView(emptyView);

    final int viewState;

    if (!AttendeeService.getInstance().isAuthenticated()) {
      viewState = 2;

      int imageRes = DrawableResIds.emptyPicture;
      String title = getString(StringRes.loginRequiredTitle);
      Bundle args = getArguments();
      if (args != null) {
        // The keys "KEY_PICTURE_RES_ID" and "KEY_TITLE" replace the default picture and login
        // title when they are present.
        imageRes = args.getInt("KEY_PICTURE_RES_ID", imageRes);
        title = args.getString("KEY_TITLE", title);
      }
      Drawable image = getResources().getDrawable(imageRes, requireContext().getTheme());

      emptyViewBuilder
          .setFragmentAction(getActivity(), getString(StringRes.loginAction), new AttendeeService.SyncCallback() {
            @Override
            public void onSuccess(boolean shouldWait) {

            }

            @Override
            public void onFailure() {
              // A failed login keeps or restores the login-required state.
              emptyView.setState(2);
            }

            @Override
            public void onUnknownResult() {
              emptyView.setState(2);
            }
          })
          .setTitle(title)
          .setImage(image);
    } else {
      if (AttendeeService.getInstance().isSyncEnabled()) {
        int emptyTitle = StringRes.optInTitle;
        int emptyMessage = StringRes.optInMessage;

        // The opt-in button records the opt-in, asks for the profile to be made visible and moves
        // the view to state 1 at once, without waiting for the result.
        emptyViewBuilder.setActionRes(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Opts in to the attendee list before the profile request is sent.
            SyncPrefs.setAttendeeListOptOut(false);
            AttendeeService.getInstance().setProfileVisible(new ResultCallback() {
              @Override
              public void onResult(Boolean b) {
                AndroidUtils.runOnMainThread(new Runnable() {
                  @Override
                  public void run() {

                  }
                });
              }
            });

            emptyView.setState(1);
          }
        }, StringRes.optInAction);

        emptyViewBuilder.setTitleRes(emptyTitle)
            .setMessageRes(emptyMessage);

      } else if (AttendeeService.getInstance().isAttendeeListEnabled()
          && FeatureRestrictions.getInstance().isFeatureEnabled(RestrictedFeature.attendee_stream)) {

        int emptyTitle = StringRes.streamEmptyTitle;
        emptyViewBuilder.setTitleRes(emptyTitle);

      } else {
        int emptyTitle = StringRes.noAttendeesTitle;
        int emptyMessage = StringRes.noAttendeesMessage;
        emptyViewBuilder.setTitleRes(emptyTitle)
            .setMessageRes(emptyMessage);
      }

      viewState = 0;
    }
    // The builder is applied first; the state and visibility are set after it.
    emptyViewBuilder.build();
    emptyView.setState(viewState);
    emptyView.setVisibility(View.VISIBLE);
  }

}
