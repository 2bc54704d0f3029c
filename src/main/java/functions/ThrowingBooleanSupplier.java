/*
 * Supplies a boolean from getAsBoolean, which may throw any checked exception.
 */
package functions;

public interface ThrowingBooleanSupplier {
	boolean getAsBoolean() throws Exception;
}
