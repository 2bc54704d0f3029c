/*
 * Base for game tabs: it holds the label and key read from JSON, writes them to a Parcel, and
 * leaves createFragment to subclasses. Subclasses call super first when writing and when reading,
 * so label and key always lead the parcel.
 */
package game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class GameTab2 implements Parcelable {
    private String label;
    private String key;

    public abstract Fragment createFragment();

    public String getLabel() {
        return this.label;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.key);
    }

    public GameTab2(JSONObject json) {
        this.label = json.optString("label");
        // optString turns a missing field into an empty string, so a JSON-built tab has a non-null
        // label and key.
        this.key = json.optString("key");
    }

    protected GameTab2(Parcel in) {
        this.label = in.readString();
        this.key = in.readString();
    }
}
