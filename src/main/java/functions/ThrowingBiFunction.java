/*
 * Function of two values that returns a result and may throw any checked exception.
 */
package functions;

public interface ThrowingBiFunction<T1, T2, R> {
	R apply(T1 one, T2 two) throws Exception;
}
