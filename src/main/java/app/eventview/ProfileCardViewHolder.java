/*
 * Shows the current user's profile card in a list: a name, a subtitle, an avatar, a banner image
 * and one action button whose label and handler depend on the login state. The constructor reads
 * the image and banner switches from AppConfig, then resolves theme colors, the avatar placeholder
 * and banner settings. This order matters because applyTheme reads those switches. bind either
 * fills the card from the user session profile through bindAccount, or shows a login prompt with a
 * retry button. Retry runs fetchAccount, which asks AttendeeService to require login and redraws
 * from its callback. Changes to the visibility of the button and the action container are posted
 * to the main thread.
 */
package app.eventview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserSession;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.ViewUtil;

import favorite.ui.EmptyBooleanCallback;

import usermodel.UserProfile;
import usermodel.UserState;

public class ProfileCardViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = LayoutIds.profileCard;

    private final RoundedImageView avatarView;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView nameView;
    private final Button actionButton;
    private final FragmentActivity host;
    private final View container;
    private final View actionContainer;

    private boolean showImages;
    private boolean showAvatars;

    private Drawable placeholderDrawable;
    private Integer avatarSize;
    private Integer backgroundColor;
    private Integer backgroundAlpha;

    public ProfileCardViewHolder(FragmentActivity host, View itemView) {
        super(itemView);

        this.host = host;
        this.container = itemView.findViewById(ResourceIds.profileContainer);
        this.actionButton = container.findViewById(ResourceIds.profileButton);
        this.actionContainer = itemView.findViewById(ResourceIds.profileActionContainer);
        this.nameView = container.findViewById(ResourceIds.title);
        this.titleView = container.findViewById(ResourceIds.subtitle);
        this.avatarView = container.findViewById(ResourceIds.avatar);
        this.imageView = container.findViewById(ResourceIds.banner);

        // Sets the default banner image first; applyBanner later replaces it with a blurred
        // picture if one loads.
        imageView.setImageDrawable(Theme.DrawableBuilder.of(Controller.getAppContext())
                .setDefaultResource(DrawableResIds.profileBanner)
                .build());

        // applyTheme checks showImages and showAvatars, which loadPreferences sets, so the two
        // calls must stay in this order.
        loadPreferences();
        applyTheme();
    }


    /**
     * The action container shows only when the attendee list is enabled, no confirmation is
     * required and no session is active.
     */
    private void refreshState() {
        boolean enabled = AttendeeService.getInstance().isAttendeeListEnabled();
        showContainer(!AttendeeService.getInstance().requiresConfirmation() && enabled
                && !AttendeeService.getInstance().hasActiveSession());
    }

    /**
     * Returns true only when it showed the login button because AttendeeService requires
     * confirmation; the fetchAccount callback hides the button when this returns false.
     */
    private boolean bindLoginButton(Context context) {
        if (AttendeeService.getInstance().requiresConfirmation()) {
            actionButton.setText(context.getString(StringRes.loginButton));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(view -> {
                onLoginClicked(view);
            });

            return true;
        } else {
            return false;
        }
    }

    /**
     * First hides the button and recomputes the container's visibility, then reads the profile
     * from the session. The name, subtitle and URLs stay null when there is no user state or
     * profile.
     */
    private void bindAccount() {
        final Context context = Controller.getAppContext();
        actionButton.setVisibility(View.GONE);
        refreshState();

        AttendeeService attendeeService = AttendeeService.getInstance();

        String name = null;
        String text = null;
        String blurUrl = null;
        String avatarUrl = null;

        UserState userState = Product.getInstance().getComponent(UserSession.class).getState();
        UserProfile userProfile = userState != null ? userState.getProfile() : null;
        if (userProfile != null) {
            name = userProfile.getProfileName();
            // An empty profile name falls back to the generic logged-in title.
            if (TextUtils.isEmpty(name)) {
                name = SemanticsStrings.myProfileLoggedInTitle();
            }

            blurUrl = userProfile.getPictureBigUrl();
            avatarUrl = userProfile.getPictureUrl();
        }

        // With an attendee, the subtitle points to the web profile and tapping the card opens it.
        // Without one, the subtitle stays null and the login button may be shown instead.
        if (attendeeService.getAttendee() != null) {
            text = SemanticsStrings.myProfileViewWebprofile();
            container.setOnClickListener(view -> {
                onSessionClicked(attendeeService, view);
            });
        } else {
            bindLoginButton(context);
        }

        if (showImages) {
            // Prefers the regular picture URL and falls back to the big one; both are null when no
            // profile was found.
            String url = TextUtils.isEmpty(avatarUrl) ? blurUrl : avatarUrl;
            ImageUtil.ImageRequest.createFromString(avatarView, url)
                    .setPlaceholder(placeholderDrawable)
                    .load();
        }

        // The banner loads only when banners are enabled and the big picture URL has text. The URL
        // is copied into a final local so the lambda can capture it.
        if (showAvatars && AndroidUtils.hasText(blurUrl)) {
            final String finalBlurUrl = blurUrl;
            ImageUtil.UrlBitmapLoader.create(blurUrl, (string, bitmap, cache) -> {
                loadBanner(context, finalBlurUrl, string, bitmap, cache);
            }).execute();
        }

        nameView.setText(name);
        ViewUtil.setTextOrHide(titleView, text);
    }

    private void onLoginClicked(View view) {
        AttendeeService.getInstance().presentLogin(host, new EmptyBooleanCallback());
    }

    private static void onSessionClicked(AttendeeService attendeeService, View view) {
        if (AttendeeService.getInstance().hasActiveSession()) {
            Attendee.openAttendee(attendeeService.getAttendeeId());
        }
    }

    /**
     * Does nothing when either bitmap is missing. Otherwise the container gets the themed
     * background color and the blurred bitmap is shown at the themed alpha. Both values are
     * resolved in applyTheme when showAvatars is set, and that is the only case in which the
     * banner loads.
     */
    private void applyBanner(Bitmap bitmap, Bitmap blur, Context context) {
        if (bitmap == null || blur == null) {
            return;
        }

        container.setBackgroundColor(backgroundColor);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), blur);
        drawable.setAlpha(backgroundAlpha);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Blurs the bitmap using avatarSize from the theme, then applies it. When cache is true the
     * result is posted to the main thread; otherwise it is applied on the current thread.
     */
    private void loadBanner(Context context, String originalUrl, String returnedUrl, Bitmap bitmap, boolean cache) {
        Bitmap blur = ImageUtil.blur(context, bitmap, originalUrl, avatarSize);
        Runnable runnable = () -> applyBanner(bitmap, blur, context);
        if (cache) {
            AndroidUtils.runOnMainThread(runnable);
        } else {
            runnable.run();
        }
    }

    private void onRetryClicked(View view) {
        fetchAccount();
    }

    /**
     * The null check covers layouts without this view; callers go through showButton so the change
     * runs on the main thread.
     */
    private void setButtonVisible(boolean b) {
        if (actionButton != null) {
            if (b) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    private void setContainerVisible(boolean b) {
        if (actionContainer != null) {
            if (b) {
                actionContainer.setVisibility(View.VISIBLE);
            } else {
                actionContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets to a hidden button and a visible container, then asks AttendeeService to require
     * login; the callback decides the final state.
     */
    private void fetchAccount() {
        reset();
        AttendeeService.getInstance().requireLogin(host, new AttendeeService.SyncCallback() {
            // Logged-out state: show the button and hide the action container.
            private void showLoggedOutState() {
                showButton(true);
                showContainer(false);
            }

            // Redraws the card from the profile, then hides the button unless bindLoginButton
            // showed it for confirmation.
            private void onLoggedIn() {
                bindAccount();
                if (!bindLoginButton(Controller.getAppContext())) {
                    showButton(false);
                }
            }

            @Override
            public void onUnknownResult() {
                showLoggedOutState();
            }

            @Override
            public void onFailure() {
                showLoggedOutState();
            }

            @Override
            public void onSuccess(boolean b) {
                // Success counts only when the service also reports that the user is
                // authenticated; the redraw is posted to the main thread because it changes views.
                if (AttendeeService.getInstance().isAuthenticated()) {
                    showContainer(false);
                    AndroidUtils.runOnMainThread(() -> onLoggedIn());
                } else {
                    showLoggedOutState();
                }
            }
        });
    }

    /**
     * Reads the avatar and banner switches; applyTheme and bindAccount depend on them, so this
     * must run before either.
     */
    public void loadPreferences() {
        showImages = AppConfig.isProfileImageEnabled();
        showAvatars = AppConfig.isProfileBannerEnabled();
    }

    /**
     * Authenticated users get the container and their profile. Anyone else sees a login title and
     * subtitle, a retry button and, if images are on, only the placeholder avatar.
     */
    public void bind() {
        final Context context = Controller.getAppContext();
        if (AttendeeService.getInstance().isAuthenticated()) {
            showContainer(true);
            bindAccount();
        } else {
            nameView.setText(SemanticsStrings.myProfileLoginTitle());
            ViewUtil.setTextOrHide(titleView, SemanticsStrings.myProfileLoginSubtitle());
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(context.getString(StringRes.retryButton));
            actionButton.setOnClickListener(view -> {
                onRetryClicked(view);
            });

            if (showImages) {
                avatarView.setImageDrawable(placeholderDrawable);
            }
        }
    }

    /**
     * Posts the change to the main thread, so callers need not be on it.
     */
    public void showButton(boolean b) {
        AndroidUtils.runOnMainThread(() -> setButtonVisible(b));
    }

    public void reset() {
        showButton(false);
        showContainer(true);
    }

    public void showContainer(boolean b) {
        AndroidUtils.runOnMainThread(() -> setContainerVisible(b));
    }

    /**
     * Hides the avatar when images are off. The blur radius, banner color and alpha are resolved
     * only when banners are on and stay null otherwise, since only the banner path reads them.
     */
    public void applyTheme() {
        final Context context = Controller.getAppContext();
        if (!showImages) {
            avatarView.setVisibility(View.GONE);
        }

        avatarView.setBorderColor(Theme.getColor(Controller.getAppContext(), ColorResIds.profileAvatarBorder));
        nameView.setTextColor(Theme.getColor(Controller.getAppContext(), ColorResIds.profileName));
        titleView.setTextColor(Theme.getColor(Controller.getAppContext(), ColorResIds.profileSubtitle));

        placeholderDrawable = Theme.DrawableBuilder.of(context)
                .setDefaultResource(DrawableResIds.profileAvatarPlaceholder)
                .build();

        if (showAvatars) {
            avatarSize = Theme.DimenBuilder.of(context)
                    .setDefaultResource(IntegerRes.profileBlurRadius)
                    .resolveInteger();

            backgroundColor = Theme.ColorBuilder.of(context)
                    .setDefaultResource(ColorResIds.profileBannerBackground)
                    .resolveColorOrDefault();

            backgroundAlpha = Theme.DimenBuilder.of(context)
                    .setDefaultResource(IntegerRes.profileBannerAlpha)
                    .resolveInteger();
        }
    }
}
