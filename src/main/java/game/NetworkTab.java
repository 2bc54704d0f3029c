/*
 * Holds the attendee ids of the user's network, taken from the JSON "attendees" array, and is
 * shown through NetworkTabFragment. The ids travel through a Parcel as one serialized ArrayList
 * after the base label and key.
 */
package game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import app.util.AndroidUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkTab extends GameTab2 {
    public static final Parcelable.Creator<NetworkTab> CREATOR = new Parcelable.Creator<NetworkTab>() {
        @Override
        public NetworkTab createFromParcel(Parcel source) {
            return new NetworkTab(source);
        }

        @Override
        public NetworkTab[] newArray(int size) {
            return new NetworkTab[size];
        }
    };
    /**
     * Stays null when the JSON has no "attendees" array; NetworkTabFragment treats null as an
     * empty id list.
     */
    private ArrayList<Integer> attendeeIds;

    @Override
    public Fragment createFragment() {
        return NetworkTabFragment.newInstance(this);
    }

    public ArrayList<Integer> getAttendeeIds() {
        return this.attendeeIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeSerializable also accepts null, so a tab without ids comes back from the parcel
        // with null ids.
        dest.writeSerializable(this.attendeeIds);
    }

    public NetworkTab(JSONObject json) {
        super(json);
        JSONArray attendees = json.optJSONArray("attendees");
        if (attendees != null) {
            this.attendeeIds = AndroidUtils.jsonToIntegerList(attendees);
        }
    }

    private NetworkTab(Parcel in) {
        super(in);
        this.attendeeIds = (ArrayList) in.readSerializable();
    }
}
