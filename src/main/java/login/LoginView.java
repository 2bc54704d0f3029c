/*
 * Callbacks the login presenter uses to refresh or close the screen.
 */
package login;

import common.core.base.mvp.MVPView;

public interface LoginView extends MVPView {

    void updateLoginState();

    void closeScreen();
}
