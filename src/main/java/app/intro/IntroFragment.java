/*
 * Hosts the intro pager and keeps its dot indicator, continue and hint controls, and skip label in
 * step with the page shown. Lifecycle order matters. onCreate restores the presenter's page,
 * onViewCreated finds the views, and onActivityCreated wires the listeners and the adapter before
 * asking the presenter to load intros; the loaded list comes back through showIntros. Every page
 * change, whether swiped or sent by the presenter, goes through setPage. Clicks are forwarded to
 * IntroPresenter, which picks the next page or ends the intro.
 */
package app.intro;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;
import app.mvp.ui.PresenterFragment;
import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import com.pritelor.core.view.DotIndicatorView;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

import java.io.Serializable;
import java.util.List;

/**
 * Allows to manage the intro screen.
 */
public class IntroFragment extends PresenterFragment<IntroView, IntroPresenter>
        implements IntroView {

    /**
     * Argument key for the IntroPage that decides which intros are loaded.
     */
    private static final String ARG_PAGE = "ARG_PAGE";
    private TextView skipLabel;
    private TextView hintText;
    private ImageView continueButton;
    private DotIndicatorView dotIndicator;
    private ViewPager pager;
    private IntroPagerAdapter pagerAdapter;

    /**
     * Continue becomes INVISIBLE and keeps its space in the layout, while the hint is removed from
     * the layout with GONE.
     */
    private void hideActions() {
        continueButton.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.GONE);
    }

    private void hideSkip() {
        skipLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Skip-all asks the presenter to jump to the last visible page.
     */
    private void onSkipClicked(View v) {
        getPresenter().skipToEnd();
    }

    /**
     * Both continue and the hint call refreshIntros. That moves to the intro after the current one
     * by sort order, or finishes the intro when none follows.
     */
    private void onContinueClicked(View view) {
        getPresenter().refreshIntros();
    }

    private void requestIntros() {
        getPresenter().loadIntros();
    }

    public static IntroFragment newInstance(Intro.IntroPage page) {
        final IntroFragment f = new IntroFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        f.setArguments(args);
        return f;
    }

    /**
     * The swiped position is stored in the presenter first, so checks such as isOnLastPage already
     * see the new page when setPage redraws the controls.
     */
    private void onPageSelected(int pos) {
        getPresenter().setCurrentPage(pos);
        setPage(pos);
    }

    /**
     * Picks the bottom controls for the page at pos. If there is no intro at pos, the intro ends;
     * for example, an empty list leaves nothing at position 0. PLAIN pages, mandatory pages, or a
     * disabled bottom-bar option hide both controls. Otherwise a non-empty skip text replaces the
     * continue arrow as a tappable hint.
     */
    private void updateActions(int pos) {
        Intro intro = pagerAdapter.getIntro(pos);
        if (intro != null) {
            final String hint = intro.getActionSkip();
            if (intro.getType2() == Intro.IntroType.PLAIN
                    || !AppConfig.isIntroEnableBottomBarNegativeButton()
                    || intro.isMandatory()) {
                hideActions();
            } else {
                if (!TextUtils.isEmpty(hint)
                        && Intro.IntroType.PLAIN != intro.getType2()) {
                    continueButton.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(hint);
                } else {
                    continueButton.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                }
            }
        } else {
            finishIntro();
        }
    }

    /**
     * The label is shown only when skip-all is enabled in the config, which is also the only case
     * in which onActivityCreated attaches its click listener.
     */
    private void showSkip() {
        if (AppConfig.isIntroEnableSkipAll()) {
            skipLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skip is hidden on the last index, on a mandatory intro, or when the presenter's current page
     * is mandatory. With three intros, index 2 always hides it.
     */
    private void updateSkipVisibility(int currentItem) {
        IntroPresenter presenter = getPresenter();
        Intro intro = pagerAdapter.getIntro(currentItem);
        if (presenter.isOnLastPage() || currentItem == presenter.getLastIndex()
                || (intro != null && intro.isMandatory())) {
            hideSkip();
        } else {
            showSkip();
        }
    }

    @Override
    protected IntroPresenter createPresenter() {
        // An argument that is not an IntroPage gives a null start page, and loadIntros then loads
        // nothing.
        final Serializable arg = getArguments().getSerializable(ARG_PAGE);
        final Intro.IntroPage page = arg instanceof Intro.IntroPage ? (Intro.IntroPage) arg : null;
        return new IntroPresenter(page);
    }

    /**
     * Refreshes the indicator, the actions and the skip label for pos. updateActions may call
     * finishIntro if pos has no intro.
     */
    @Override
    public void setPage(int pos) {
        this.dotIndicator.setCurrentItem(pos);
        updateActions(pos);
        updateSkipVisibility(pos);
    }

    @Override
    public boolean isLastPage() {
        return getPresenter().isOnLastPage();
    }

    @Override
    public void finishIntro() {
        // Only a LoaderIntroActivity host receives the result code and is finished; any other host
        // stays open.
        final Activity activity = getActivity();
        if (activity instanceof LoaderIntroActivity) {
            activity.setResult(342);
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getContext());
        builder.setDefaultResource(ColorResIds.intro_background);
        ResourceUtils.setBackground(getView(), builder.build());

        if (AppConfig.isIntroEnableSkipAll()) {
            this.skipLabel.setOnClickListener(this::onSkipClicked);
        }

        // With the bottom-bar negative button disabled, both controls start hidden, and
        // updateActions keeps them hidden on every page.
        if (AppConfig.isIntroEnableBottomBarNegativeButton()) {
            final View.OnClickListener continueListener = this::onContinueClicked;
            hintText.setOnClickListener(continueListener);
            continueButton.setOnClickListener(continueListener);
        } else {
            hideActions();
        }
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        this.pagerAdapter = new IntroPagerAdapter(getChildFragmentManager());
        this.pager.setAdapter(pagerAdapter);
        dotIndicator.setViewPager(pager);
        this.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                IntroFragment.this.onPageSelected(position);
            }
        });
        // This must run after the adapter is set, because showIntros writes the loaded list into
        // pagerAdapter.
        requestIntros();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved page is restored before any intros load; getCurrentPage later clamps it to the
        // size of the loaded list.
        getPresenter().restoreState(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_intro, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getPresenter().saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are null until this runs, so every method that touches them depends on
        // onViewCreated coming first.
        this.skipLabel = view.findViewById(ResourceIds.intro_skip_all);
        this.hintText = view.findViewById(ResourceIds.intro_hint);
        this.continueButton = view.findViewById(ResourceIds.intro_continue);
        this.dotIndicator = view.findViewById(ResourceIds.intro_dot_indicator);
        this.pager = view.findViewById(ResourceIds.intro_pager);
    }

    @Override
    public void showIntros(final List<Intro> intros) {
        // Replacing the adapter's list rebuilds every page. The presenter's page, clamped to the
        // new size, is then applied again.
        this.pagerAdapter.setIntros(intros);
        setPage(getPresenter().getCurrentPage());
    }

    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    @Override
    protected IntroView getPresenterView() {
        return this;
    }
}
