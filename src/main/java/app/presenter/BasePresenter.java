package app.presenter;

/**
 * The presenter of a screen: it holds the screen's view while the view exists and works on it through getView().
 */
public abstract class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * The attached view, or null while no view is attached.
     */
    public V getView() {
        return view;
    }

    /**
     * Called when the screen is destroyed; the view is let go.
     */
    public void onDestroy() {
        detachView();
    }
}
