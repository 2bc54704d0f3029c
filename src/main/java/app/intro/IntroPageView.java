package app.intro;

import app.mvp.view.MvpView;

/**
 * Implemented by IntroPageFragment; updateUserName fills the title's user-name placeholder.
 */
public interface IntroPageView extends MvpView {
    void updateUserName();
}
