/*
 * Static entry points that build Lazy values from a Provider by handing it to LazyFactory,
 * optionally with a LazyMode.
 */
package lazy;

import provider.Provider;

public final class Lazies extends LazyBase {

	public static <T> Lazy<T> lazySafe(Provider<? extends T> provider) {
		return LazyFactory.create(provider);
	}

	public static <T> Lazy<T> lazyWithMode(LazyMode mode, Provider<? extends T> provider) {
		return LazyFactory.createWithMode(mode, provider);
	}
}
