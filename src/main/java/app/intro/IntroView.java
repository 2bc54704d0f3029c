package app.intro;

import com.selbero.azimov.model.Intro;

import app.mvp.view.MvpView;

import java.util.List;

/**
 * Specifies the public API of the intro.
 */
public interface IntroView extends MvpView {

    void setPage(int pos);

    /**
     * Ends the intro; IntroFragment does this only inside a LoaderIntroActivity.
     */
    void finishIntro();

    void showIntros(List<Intro> intros);
}
