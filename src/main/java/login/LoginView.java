package login;

import app.view.BaseView;

/**
 * Screen contract driven by LoginPresenter.
 */
public interface LoginView extends BaseView {

    void updateLoginState();

    void closeScreen();
}
