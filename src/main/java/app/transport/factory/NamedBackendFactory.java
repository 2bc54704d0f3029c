package app.transport.factory;

/**
* A factory for named backends to be loaded
* 
*/
public interface NamedBackendFactory {
	/**
	* Create a named backend with the given name
	*/
	BackendTransformer createBackend(String name);
}
