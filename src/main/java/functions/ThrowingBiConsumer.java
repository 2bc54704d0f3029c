/*
 * Consumer of two values whose accept method may throw any checked exception.
 */
package functions;

public interface ThrowingBiConsumer<T1, T2> {
	void accept(T1 one, T2 two) throws Exception;
}
