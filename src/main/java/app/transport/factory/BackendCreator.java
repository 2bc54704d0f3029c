package app.transport.factory;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.CreationContext;

import app.store.Store;

/**
* Creates the creation contexts used to set up named backends
*
*/
class BackendCreator {
	private final Context context;
  	private final Store primaryStore;
  	private final Store secondaryStore;


	BackendCreator(Context context, Store primaryStore, Store secondaryStore) {
		this.context = context;
    	this.primaryStore = primaryStore;
    	this.secondaryStore = secondaryStore;
	}
	
	/**
	* Create the creation context for a named backend
	*/
	CreationContext createNamedBackend(String name) {
		// Every creation context shares the same context and both stores; only the name differs
		// between backends.
		return CreationContext.create(context, primaryStore, secondaryStore, name);
	}
}
