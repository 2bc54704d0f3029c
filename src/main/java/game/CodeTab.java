/*
 * Holds a single code string read from the JSON "code" field and is shown through GameTabFragment.
 * It extends GameTab2's parcel format by appending the code after the base fields, and the parcel
 * constructor reads them back in the same order.
 */
package game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class CodeTab extends GameTab2 {
    public static final Parcelable.Creator<CodeTab> CREATOR = new Parcelable.Creator<CodeTab>() {
        @Override
        public CodeTab createFromParcel(Parcel source) {
            return new CodeTab(source);
        }

        @Override
        public CodeTab[] newArray(int size) {
            return new CodeTab[size];
        }
    };
    private String code;

    @Override
    public Fragment createFragment() {
        return GameTabFragment.newInstance(this);
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.code);
    }

    public CodeTab(JSONObject json) {
        super(json);
        // optString yields an empty string, not null, when "code" is absent.
        this.code = json.optString("code");
    }

    private CodeTab(Parcel in) {
        super(in);
        this.code = in.readString();
    }
}
