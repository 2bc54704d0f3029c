package app.transport.factory;

import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;

import app.event.TransportEvent;

/**
* A backend of the data transport that prepares events and
* handles requests.
* 
*/
public interface BackendTransformer {
	/**
	* Handle the given request and return the backend's response
	*/
	BackendResponse transformRequest(BackendRequest request);
	
	/**
	* Transform the given event into a transformed backend event
	*/
	TransportEvent transformEvent(TransportEvent event);
}
