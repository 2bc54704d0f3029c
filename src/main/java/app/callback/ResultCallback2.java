package app.callback;

/**
 * Told the outcome of an asynchronous job together with its value: success true or false (null when unknown), and
 * the value, which may be null.
 */
public interface ResultCallback2<T> {
    void onResult(Boolean success, T value);
}
