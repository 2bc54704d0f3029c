/*
 * Shows a single intro: its image, title, description and up to three buttons, all bound once from
 * the Intro passed in the arguments. Clicks go to IntroPagePresenter. The primary button runs the
 * intro's action, the secondary skips, and the tertiary, used only on hybrid attendance pages,
 * advances. The title can contain a user-name placeholder. It is filled in here if the attendee is
 * already authenticated, and again when the presenter sees a login. Permission results are
 * forwarded to the presenter, which owns the permission requests.
 */
package app.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppConfig;
import app.events2.Nav;
import app.mvp.ui.PresenterFragment;
import usermodel.UserProfile;
import profile.UserProfiles;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.ImageUtil;
import app.util.NavigationBundle;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserSession;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.services.AttendeeService;

/**
 * Allows to show a single intro page for the user.
 */
public class IntroPageFragment extends PresenterFragment<IntroPageView, IntroPagePresenter>
        implements IntroPageView {

    private static final String ARG_INTRO = "ARG_INTRO";
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;

    private Button tertiaryButton;
    private Button secondaryButton;
    private Button primaryButton;

    /**
     * Called from onActivityCreated, after onViewCreated has found the views. The presenter is
     * read once and captured by every click lambda.
     */
    private void bindIntro(Intro intro) {
        ImageUtil.ImageRequest.createFromString(imageView, intro.getPictureUrl()).load();
        titleView.setText(intro.name());
        final AttendeeService attendeeService = AttendeeService.getInstance();
        // The title is set first so updateUserName can replace the placeholder in it. If the
        // attendee is not authenticated, the placeholder stays until the presenter sees a login
        // event.
        if (attendeeService.isAuthenticated()) {
            updateUserName();
        }
        subtitleView.setText(intro.getDescription2());
        primaryButton.setText(intro.getActionText());
        IntroPagePresenter presenter = getPresenter();
        primaryButton.setOnClickListener((v) -> onPrimaryClicked(presenter, v));

        // The secondary skip is hidden when the bottom-bar negative option is on, the opposite of
        // IntroFragment.updateActions. So on an optional page that is not PLAIN, only one of the
        // two skip controls appears.
        if (intro.getType2() == Intro.IntroType.PLAIN
                || AppConfig.isIntroEnableBottomBarNegativeButton()
                || intro.isMandatory()) {
            secondaryButton.setVisibility(View.GONE);
        } else {
            // Hybrid attendance pages put the skip text on the tertiary button. Its click calls
            // advance instead of skipIntro, so IntroPresenter filters the full list again instead
            // of stepping within the current one.
            if (intro.getType2() == Intro.IntroType.HYBRID_ATTENDANCE) {
                secondaryButton.setVisibility(View.GONE);
                tertiaryButton.setVisibility(View.VISIBLE);
                tertiaryButton.setText(intro.getActionSkip());
                tertiaryButton.setOnClickListener((v) -> onAttendanceClicked(presenter, v));
            } else {
                secondaryButton.setText(intro.getActionSkip());
                secondaryButton.setOnClickListener((v) -> onSkipClicked(presenter, v));
            }
        }
    }

    private static Bundle createArgs(Intro intro) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_INTRO, intro);
        return args;
    }

    private void onPrimaryClicked(IntroPagePresenter presenter, View v) {
        // The intro is read back from the presenter, and a null intro makes the click do nothing.
        Intro intro = presenter.getIntro();
        if (intro != null) {
            presenter.handleAction(this, intro);
        }
    }

    private static void onAttendanceClicked(
            IntroPagePresenter presenter, View v) {
        presenter.advance();
    }

    private static void onSkipClicked(IntroPagePresenter presenter, View v) {
        presenter.skipIntro();
    }

    /**
     * The arguments hold the intro plus a navigation entry for "/intro" stored by
     * NavigationBundle.
     */
    public static IntroPageFragment newInstance(Intro intro) {
        Bundle args = createArgs(intro);
        NavigationBundle.putNavigation(new Nav("/intro"), args);
        IntroPageFragment fragment = new IntroPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IntroPagePresenter createPresenter() {
        Intro intro = (Intro) getArguments().getSerializable(ARG_INTRO);
        return new IntroPagePresenter(intro);
    }

    /**
     * Replaces the placeholder in the current title with the session's profile name, or with the
     * default_user_name string when there is no profile or no name. For example, "Hi
     * {:user_full_name:}" with no profile becomes "Hi " followed by the default name. Once
     * replaced, the placeholder is gone, so later calls return early.
     */
    @Override
    public void updateUserName() {
        // The presenter can call this on a login before the view has been created.
        if (titleView == null) {
            return;
        }
        String text = titleView.getText().toString();
        if (!text.contains("{:user_full_name:}")) {
            return;
        }
        UserSession userSession = Product.getInstance().getComponent(UserSession.class);
        UserProfile profile = UserProfiles.fromSession(userSession);
        String replacement = profile != null ? profile.getProfileName() : null;
        titleView.setText(
                text.replace("{:user_full_name:}",
                        replacement != null ? replacement : requireContext().getString(StringRes.default_user_name))
        );

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Intro intro = getPresenter().getIntro();
        if (intro != null) {
            bindIntro(intro);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_intro_page, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result goes to the presenter, which checks it against both its location request
        // and its beacon request.
        getPresenter().handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.imageView = view.findViewById(ResourceIds.intro_image);
        this.titleView = view.findViewById(ResourceIds.intro_title);
        this.subtitleView = view.findViewById(ResourceIds.intro_description);
        this.primaryButton = view.findViewById(ResourceIds.intro_primary_button);
        this.secondaryButton = view.findViewById(ResourceIds.intro_secondary_button);
        this.tertiaryButton = view.findViewById(ResourceIds.intro_tertiary_button);
    }

    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    @Override
    protected IntroPageView getPresenterView() {
        return this;
    }
}
