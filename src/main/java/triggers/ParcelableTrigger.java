/*
 * Holds one immutable beacon trigger and writes its fields to a Parcel in the same order the
 * Parcel constructor reads them back. isTriggeredIn matches the trigger's type against a
 * TriggerContext. For DWELL triggers it also checks expiry and sighting strength.
 */
package triggers;

import android.os.Parcel;

import app.beacon.BeaconSighting;
import app.beacon.TriggerContext;
import app.beacon.TriggerType;

public class ParcelableTrigger implements Trigger {

    private final String id;
    private final TriggerType type;
    private final BeaconSighting strength;
    private final long triggerTime;
    private final long expireTime;
    private final String source;

    public ParcelableTrigger(String id, TriggerType type, BeaconSighting strength, long triggerTime,
                             long expireTime, String source) {
        this.id = id;
        this.type = type;
        this.strength = strength;
        this.triggerTime = triggerTime;
        this.expireTime = expireTime;
        this.source = source;
    }

    private int getStrengthValue() {
        // A missing sighting counts as strength 0 when the context checks strength.
        return strength == null ? 0 : strength.getSignalStrength();
    }

    @Override
    public BeaconSighting getStrength() {
        return this.strength;
    }

    @Override
    public TriggerType getType() {
        return this.type;
    }

    @Override
    public String getSource() {
        return this.source;
    }

    @Override
    public boolean isTriggeredIn(TriggerContext context) {
        // For example, a DWELL trigger with expireTime 1000 fails at context time 1200, while a
        // non-DWELL trigger of the matching type in an active context passes with no time or
        // strength check.
        return this.type != null
                && this.type.equals(context.getType())
                && context.isActive()
                && (!TriggerType.DWELL.equals(this.type)
                    || (this.expireTime >= context.getCurrentTime() && context.acceptsStrength(getStrengthValue()))
                    );
    }

    @Override
    public long getExpireTime() {
        return this.expireTime;
    }

    @Override
    public long getTriggerTime() {
        return this.triggerTime;
    }

    @Override
    public String toString() {
        // Leaves out expireTime and source.
        return "id: " + id
                + " type: " + type
                + " trigger_time: " + triggerTime
                + " strength: " + strength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        // Stores the enum by name, which requires type to be non-null when writing.
        parcel.writeString(this.type.name());
        parcel.writeParcelable(this.strength, flags);
        parcel.writeLong(this.triggerTime);
        parcel.writeLong(this.expireTime);
        parcel.writeString(this.source);
    }

    public static final Creator CREATOR = new Creator<ParcelableTrigger>() {
        @Override
        public ParcelableTrigger createFromParcel(Parcel in) {
            return new ParcelableTrigger(in);
        }

        @Override
        public ParcelableTrigger[] newArray(int size) {
            return new ParcelableTrigger[size];
        }
    };

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Must read fields in the order writeToParcel wrote them; reading a type name that TriggerType
     * does not declare makes valueOf throw.
     */
    public ParcelableTrigger(Parcel in) {
        id = in.readString();
        type = TriggerType.valueOf(in.readString());
        strength = (BeaconSighting) in.readParcelable(BeaconSighting.class.getClassLoader());
        triggerTime = in.readLong();
        expireTime = in.readLong();
        source = in.readString();
    }
}
