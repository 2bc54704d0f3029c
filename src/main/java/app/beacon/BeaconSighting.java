package app.beacon;

import android.os.Parcelable;

/**
 * Its signal strength is used as the rssi in footfall records.
 */
public interface BeaconSighting extends Comparable<BeaconSighting>, Parcelable {

	/**
	 * Gets the signal strength
	 */
	int getSignalStrength();

}
