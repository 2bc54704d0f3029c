/*
 * Holds a player's progress from JSON, namely an optional count, optional points and an optional
 * unlock time, and carries them across a Parcel. Each field is null when its JSON key is absent,
 * and the parcel format keeps that distinction.
 */
package game;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class ProgressInfo implements Parcelable {
    public static final Parcelable.Creator<ProgressInfo> CREATOR = new Parcelable.Creator<ProgressInfo>() {
        @Override
        public ProgressInfo createFromParcel(Parcel source) {
            return new ProgressInfo(source);
        }

        @Override
        public ProgressInfo[] newArray(int size) {
            return new ProgressInfo[size];
        }
    };
    private Integer count;
    private Integer points;
    private Date unlockedAt;

    public Integer getCount() {
        return this.count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null Integer as null, which writeInt cannot do; the parcel
        // constructor must read count, points and time in this same order.
        dest.writeValue(this.count);
        dest.writeValue(this.points);
        Date date = this.unlockedAt;
        // -1 marks a missing date, and the parcel constructor maps it back to null.
        dest.writeLong(date != null ? date.getTime() : -1L);
    }

    public ProgressInfo(JSONObject json) {
        if (json.has("unlocked_timestamp")) {
            this.unlockedAt = DateUtil.DateWrapper.parse2(json.optString("unlocked_timestamp")).getDate();
        }
        // The has check leaves an absent key null instead of the 0 that optInt would give.
        this.count = json.has("count") ? Integer.valueOf(json.optInt("count")) : null;
        this.points = json.has("points") ? Integer.valueOf(json.optInt("points")) : null;
    }

    private ProgressInfo(Parcel in) {
        this.count = (Integer) in.readValue(Integer.class.getClassLoader());
        this.points = (Integer) in.readValue(Integer.class.getClassLoader());
        long unlocked = in.readLong();
        this.unlockedAt = unlocked == -1L ? null : new Date(unlocked);
    }
}
