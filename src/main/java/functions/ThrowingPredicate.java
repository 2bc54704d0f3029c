/*
 * Boolean test on one value whose test method may throw any checked exception.
 */
package functions;

public interface ThrowingPredicate<T> {
	boolean test(T one) throws Exception;
}
