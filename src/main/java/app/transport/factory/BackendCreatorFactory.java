/*
 * Supplies BackendCreator instances for dependency injection: each get() call reads a context and
 * two stores from its sources and hands them to newInstance, which builds a new creator every
 * time.
 */
package app.transport.factory;

import android.content.Context;

import app.di.ScopedProvider;
import app.inject.DependencySource;
import app.store.Store;

public final class BackendCreatorFactory implements ScopedProvider<BackendCreator> {
	private final DependencySource<Context> contextProvider;
  	private final DependencySource<Store> primaryStoreProvider;
  	private final DependencySource<Store> secondaryStoreProvider;

  	public BackendCreatorFactory(
      DependencySource<Context> contextProvider,
      DependencySource<Store> primaryStoreProvider,
      DependencySource<Store> secondaryStoreProvider) {
    this.contextProvider = contextProvider;
    this.primaryStoreProvider = primaryStoreProvider;
    this.secondaryStoreProvider = secondaryStoreProvider;
  }

  @Override
  public BackendCreator get() {
    // The sources are read at call time and in argument order, so each creator gets their current
    // values, and the first store source becomes the primary store.
    return newInstance(contextProvider.get(), primaryStoreProvider.get(), secondaryStoreProvider.get());
  }

  public static BackendCreatorFactory create(
      DependencySource<Context> contextProvider,
      DependencySource<Store> primaryStoreProvider,
      DependencySource<Store> secondaryStoreProvider) {
    return new BackendCreatorFactory(contextProvider, primaryStoreProvider, secondaryStoreProvider);
  }

  /**
   * Static path for callers that already hold the values, bypassing the sources.
   */
  public static BackendCreator newInstance(Context context, Store primaryStore, Store secondaryStore) {
    return new BackendCreator(context, primaryStore, secondaryStore);
  }
}
