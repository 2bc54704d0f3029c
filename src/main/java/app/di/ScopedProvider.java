/*
 * Subtype of InstanceSource with no extra methods; InstanceFactory.of returns it.
 */
package app.di;

import app.inject.InstanceSource;

public interface ScopedProvider<T> extends InstanceSource<T> {}
