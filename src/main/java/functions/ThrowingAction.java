/*
 * Callback with no arguments or result; its single method, cancel, may throw any checked
 * exception.
 */
package functions;

public interface ThrowingAction {
	void cancel() throws Exception;
}
