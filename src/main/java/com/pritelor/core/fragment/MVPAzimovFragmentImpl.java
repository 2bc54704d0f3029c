/*
 * Base fragment that ties a presenter to the fragment lifecycle. onCreate builds the presenter
 * through createPresenter and rejects null. onActivityCreated attaches the view from createView,
 * and onDestroy destroys the presenter. Subclasses supply both factories, and the presenter field
 * set in onCreate is what the later callbacks read.
 */
package com.pritelor.core.fragment;

import android.os.Bundle;

import app.fragments.BaseFragment;

import common.core.base.mvp.MVPPresenter;
import common.core.base.mvp.MVPView;

public abstract class MVPAzimovFragmentImpl<V extends MVPView, P extends MVPPresenter<V>> extends BaseFragment {

    protected P presenter;

    /**
     * Throws EmptyPresenterException instead of returning null when the field is unset, for
     * example before onCreate has run.
     */
    protected P getPresenter() {
        P presenter = this.presenter;
        if (presenter != null) {
            return presenter;
        }

        throw new EmptyPresenterException();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.attachView(createView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();

        if (presenter == null) {
            throw new EmptyPresenterException();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    protected abstract P createPresenter();

    protected abstract V createView();

    public static class EmptyPresenterException extends RuntimeException {
        public EmptyPresenterException() {
            super("Presenter not implemented");
        }
    }

}
