/*
 * Consumer of one value whose accept method may throw any checked exception.
 */
package functions;

public interface ThrowingConsumer<T> {
	void accept(T one) throws Exception;
}
