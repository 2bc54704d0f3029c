package app.mvp.ui;

import android.os.Bundle;
import android.view.View;

import app.fragments.BaseFragment;
import app.presenter.BasePresenter;

/**
 * A screen with a presenter: the presenter is made in onCreate, given the screen's view while the view exists and
 * destroyed with the screen.
 */
public abstract class PresenterFragment<V, P extends BasePresenter<V>> extends BaseFragment {

    protected P presenter;

    protected abstract P createPresenter();

    /**
     * The view that the presenter works on, usually this fragment.
     */
    protected abstract V getPresenterView();

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(getPresenterView());
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
