/*
 * Supplies DefaultBackendFactory instances, building a new one on each get() call from a context
 * source and a BackendCreator source.
 */
package app.transport.factory;

import android.content.Context;

import app.di.ScopedProvider;
import app.inject.DependencySource;

public final class BackendFactoryProvider implements ScopedProvider<DefaultBackendFactory> {
	private final DependencySource<Context> contextProvider;
  	private final DependencySource<BackendCreator> creatorProvider;

  	public BackendFactoryProvider(
      DependencySource<Context> contextProvider,
      DependencySource<BackendCreator> creatorProvider) {
    this.contextProvider = contextProvider;
    this.creatorProvider = creatorProvider;
  }

  @Override
  public DefaultBackendFactory get() {
    // Both sources are read anew on every call rather than held.
    return newInstance(contextProvider.get(), creatorProvider.get());
  }

  public static BackendFactoryProvider create(
      DependencySource<Context> contextProvider,
      DependencySource<BackendCreator> creatorProvider) {
    return new BackendFactoryProvider(contextProvider, creatorProvider);
  }

  /**
   * The creator arrives as Object and is cast, so any argument other than a BackendCreator fails
   * here with a ClassCastException.
   */
  public static DefaultBackendFactory newInstance(Context context, Object creator) {
    return new DefaultBackendFactory(context, (BackendCreator) creator);
  }
}
