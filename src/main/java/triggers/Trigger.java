/*
 * Parcelable beacon trigger exposing type, strength, source, id, trigger and expiry times, and
 * whether a context fires it.
 */
package triggers;

import android.os.Parcelable;

import app.beacon.BeaconSighting;
import app.beacon.TriggerContext;
import app.beacon.TriggerType;

public interface Trigger extends Parcelable {

    BeaconSighting getStrength();

    TriggerType getType();

    String getSource();

    String getId();

    boolean isTriggeredIn(TriggerContext context);

    long getExpireTime();

    long getTriggerTime();
}
