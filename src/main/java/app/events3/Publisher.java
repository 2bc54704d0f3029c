/*
 * Declares a generic source of T values that accepts subscribers.
 */
package app.events3;

public interface Publisher<T> {
    /**
     * The super wildcard also admits subscribers typed for any supertype of T.
     */
    void subscribe(Subscriber<? super T> subscriber);
}
