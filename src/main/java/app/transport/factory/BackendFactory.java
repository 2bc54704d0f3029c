package app.transport.factory;

import com.google.android.datatransport.runtime.backends.CreationContext;

/**
* A factory responsible for creating backend transformers for the data transport
* 
*/
public interface BackendFactory {
	/**
	* Create the backend for the given creation context
	*/
	BackendTransformer create(CreationContext backend);
}
