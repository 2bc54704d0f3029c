/*
 * Boolean test on two values whose test method may throw any checked exception.
 */
package functions;

public interface ThrowingBiPredicate<T1, T2> {
	boolean test(T1 one, T2 two) throws Exception;
}
