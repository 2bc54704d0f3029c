package mvp;

/**
 * A view that shows a loading state until its presenter hands it data of type T.
 */
public interface LoadableView<T> {

    void showLoading();

    void setData(T data);

    void showContent();
}
