/*
 * Shows the signed-in user's game score and rank as a themed header with an avatar. onCreate takes
 * stats from GameManager.fetchGlobalStats, which returns cached, saved or empty stats at once and
 * also requests fresh ones. When that request answers, GameManager posts a ValueHolder, and
 * onGameUserGlobalStatsChanged rebinds only the stats area. bindViews redraws the avatar and
 * background, then picks stats or a help text from shouldShowStats. Bus registration spans
 * onActivityCreated to onDestroyView, so events arrive only while the fragment is registered.
 */
package game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import app.config.AppConfig;
import app.config.SemanticsStrings;
import bus.EventBus;
import profile.UserProfiles;
import usermodel.UserProfile;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ImageUtil;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserSession;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeatureRestrictions;

public class UserStatsFragment extends Fragment {

  private Ranking globalStats;


  private int getPrimaryColor() {
    return Theme.ColorBuilder.of(getActivity())
        .setDefaultResource(ColorResIds.gameHeaderPrimaryColor)
        .resolveRequiredColor();
  }

  private int getSecondaryColor() {
    return Theme.ColorBuilder.of(getActivity())
        .setDefaultResource(ColorResIds.gameHeaderTextColor)
        .resolveRequiredColor();
  }


  // -------------------------------------
  // LifeCycle
  // -------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // fetchGlobalStats never returns null, falling back to an empty Ranking, so bindStats can read
    // globalStats without a null check.
    globalStats = GameManager.getInstance().fetchGlobalStats();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.gameUserStatsHeader, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registered after the view exists and unregistered in onDestroyView, so event handlers
    // normally find a view to bind.
    EventBus.register(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.unregister(this);
  }

  // -------------------------------------
  // Events
  // -------------------------------------

  @Subscribe
  public void onAttendeeLogin(AttendeeService.LoginEvent e) {
    View view = getView();
    // After login, shouldShowStats may switch from false to true, so stats are fetched again and
    // the whole view is rebound, avatar included, since the session's profile has changed.
    globalStats = GameManager.getInstance().fetchGlobalStats();
    bindViews(view);
  }

  @Subscribe
  public void onGameUserGlobalStatsChanged(ValueHolder holder) {
    // Only the stats are rebound here; the avatar and background stay as they are, and the stats
    // are still stored when there is no view, for the next bind.
    globalStats = holder.getValue();
    View view = getView();
    if (view != null) {
      bindStats(view);
    }
  }


  // -------------------------------------
  // UI
  // -------------------------------------

  private void bindViews(View view) {
    bindAvatar(view);
    bindBackground(view);
    if (shouldShowStats()) {
      bindStats(view);
    }
    else {
      bindNoStats(view);
    }
  }

  private void bindBackground(View view) {
    View backgroundView = view.findViewById(ResourceIds.statsBackground);
    if (backgroundView == null) {
      // Falls back to the root view when the layout has no separate background view.
      backgroundView = view;
    }
    Drawable background = Theme.DrawableBuilder.of(getActivity())
        .setDefaultResource(ColorResIds.gameHeaderBackground)
        .build();
    ResourceUtils.setBackground(backgroundView, background);
  }

  /**
   * Bind avatar
   */
  private void bindAvatar(View view) {
    RoundedImageView avatarView = view.findViewById(ResourceIds.avatar);
    Product product = Product.getInstance();
    UserSession session = product.getComponent(UserSession.class);
    UserProfile profile = UserProfiles.fromSession(session);
    String avatarUrl = null;
    if (profile != null) {
      avatarUrl = profile.getPictureUrl();
      // The normal picture URL is preferred and the big one is used only when it is empty; with no
      // profile, avatarUrl stays null and the placeholder resource is passed along.
      if (TextUtils.isEmpty(avatarUrl)) {
        avatarUrl = profile.getPictureBigUrl();
      }
    }
    ImageUtil.ImageRequest.createFromString(avatarView, avatarUrl)
        .setPlaceholderRes(DrawableResIds.avatarPlaceholder)
        .load();
    avatarView.setBorderColor(getPrimaryColor());
  }

  /**
   * Bind stats
   *
   * @param view the content view
   */
  private void bindStats(View view) {
    // visibility
    view.findViewById(ResourceIds.statsContainer).setVisibility(View.VISIBLE);
    view.findViewById(ResourceIds.noStatsText).setVisibility(View.GONE);
    int col = getSecondaryColor();

    TextView scoreLabel = view.findViewById(ResourceIds.scoreLabel);
    scoreLabel.setText(SemanticsStrings.actionsGameHeaderScoreHeading());
    scoreLabel.setTextColor(col);
    TextView scoreValue = view.findViewById(ResourceIds.scoreValue);
    scoreValue.setTextColor(col);
    Integer score = globalStats.getScore();
    // Null and zero both show "-": a score of 0 shows "-", a score of 42 shows "42".
    scoreValue.setText(score != null && score != 0 ? score.toString() : "-");

    // Hiding comes after binding, so the text is still set and only visibility depends on the
    // config flag.
    if (!AppConfig.isActionsHeaderShowScore()) {
      scoreLabel.setVisibility(View.GONE);
      scoreValue.setVisibility(View.GONE);
    }

    // Bind rank
    TextView rankLabel = view.findViewById(ResourceIds.rankLabel);
    rankLabel.setTextColor(col);

    TextView rankValue = view.findViewById(ResourceIds.rankValue);
    rankValue.setTextColor(col);
    Integer rank = globalStats.getRank();
    String rankStr = rank != null && rank != 0 ? rank.toString() : "-";
    Integer players = globalStats.getPlayers();
    String playersStr = players != null && players != 0 ? players.toString() : "-";
    // Each part falls back to "-" on its own, e.g. rank 3 of 120 players shows "3/120", and a null
    // rank with 50 players shows "-/50".
    rankValue.setText(rankStr + "/" + playersStr);
    ImageView trophyView = view.findViewById(ResourceIds.rankTrophy);
    if (trophyView != null) {
      Drawable drawable = null;
      // Rank 1, 2 and 3 get their own trophy and ranks 4 to 10 share the top-ten trophy; rank 11,
      // 0 or null leave drawable null, which clears any trophy from an earlier bind.
      if (rank != null && rank == 1) {
        drawable = Theme.DrawableBuilder.of(getActivity()).setDefaultResource(DrawableResIds.trophyFirst).build();
      }
      else if (rank != null && rank == 2) {
        drawable = Theme.DrawableBuilder.of(getActivity()).setDefaultResource(DrawableResIds.trophySecond).build();
      }
      else if (rank != null && rank == 3) {
        drawable = Theme.DrawableBuilder.of(getActivity()).setDefaultResource(DrawableResIds.trophyThird).build();
      }
      else if (rank != null && rank != 0 && rank <= 10) {
        drawable = Theme.DrawableBuilder.of(getActivity()).setDefaultResource(DrawableResIds.trophyTopTen).build();
      }
      trophyView.setImageDrawable(drawable);
    }
    // When the rank is hidden, the trophy is hidden too, so no trophy shows without its rank.
    if (!AppConfig.isActionsHeaderShowRank()) {
      rankLabel.setVisibility(View.GONE);
      rankValue.setVisibility(View.GONE);
      if (trophyView != null) {
        trophyView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Hide stats (not logged in or game unavailable)
   *
   * @param view the content view
   */
  private void bindNoStats(View view) {
    TextView helpView = view.findViewById(ResourceIds.noStatsText);
    helpView.setVisibility(View.VISIBLE);
    view.findViewById(ResourceIds.statsContainer).setVisibility(View.GONE);
    helpView.setTextColor(getSecondaryColor());
    helpView.setGravity(Theme.getIntegerResource(IntegerRes.noStatsTextGravity));
  }

  // -------------------------------------
  // logic
  // -------------------------------------

  private boolean shouldShowStats() {
    // Combines the two checks of GameManager's connection test with login; a logged-out user gets
    // the help text even when the game is enabled.
    return AppConfig.isActionsEnabled() && isLoggedIn() &&
        FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.action_connections);
  }

  private boolean isLoggedIn() {
    return AttendeeService.getInstance().isAuthenticated();
  }

}
