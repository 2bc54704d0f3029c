package views;

/**
 * A view that its presenter fills with loaded data of type T, with loading and error states.
 */
public interface MvpView<T> {

    void showLoading();

    void hideLoading();

    void showError(Throwable throwable);

    void showTags(T data);
}
