package common.core.base.mvp;

/**
 * The presenter side of a screen built as model, view and presenter: it is given its view once the
 * view exists, and destroyed with the screen.
 */
public interface MVPPresenter<V extends MVPView> {

    void attachView(V view);

    void destroy();
}
