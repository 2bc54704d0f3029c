/*
 * Lets the page presenter ask its view to fill the user-name placeholder in the title.
 */
package app.intro;

import common.core.base.mvp.MVPView;

public interface IntroPageView extends MVPView {
    void updateUserName();
}
