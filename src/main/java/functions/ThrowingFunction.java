/*
 * Function of one value whose apply method may throw any checked exception.
 */
package functions;

public interface ThrowingFunction<T, R> {
	R apply(T one) throws Exception;
}
