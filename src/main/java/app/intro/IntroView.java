package app.intro;

import com.selbero.azimov.model.Intro;

import common.core.base.mvp.MVPView;

import java.util.List;

/**
 * Specifies the public API of the intro.
 */
public interface IntroView extends MVPView {

    void setPage(int pos);

    boolean isLastPage();

    /**
     * Ends the intro; IntroFragment does this only inside a LoaderIntroActivity.
     */
    void finishIntro();

    void showIntros(List<Intro> intros);
}
