/*
 * Builds an actions tab from JSON and keeps two views of the same GameTab objects: the ordered
 * list of visible actions shown in the grid, and a key-indexed map of every action and child,
 * hidden ones included. Both are written to a Parcel and rebuilt from it so the tab can travel in
 * fragment arguments. createFragment hands the tab to ActionsTabFragment.
 */
package game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionsTab extends GameTab2 {
    public static final Parcelable.Creator<ActionsTab> CREATOR = new Parcelable.Creator<ActionsTab>() {
        @Override
        public ActionsTab createFromParcel(Parcel source) {
            return new ActionsTab(source);
        }

        @Override
        public ActionsTab[] newArray(int size) {
            return new ActionsTab[size];
        }
    };
    private ArrayList<GameTab> actions = new ArrayList<>();
    /**
     * Also holds hidden actions and their children; when two entries share a key, the one put last
     * wins.
     */
    private Map<String, GameTab> actionsByKey;

    @Override
    public Fragment createFragment() {
        return ActionsTabFragment.newInstance(this);
    }

    public Map<String, GameTab> getActionsByKey() {
        return this.actionsByKey;
    }

    public ArrayList<GameTab> getActions() {
        return this.actions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.actions);
        // The map is written as a flat list of its values and the parcel constructor re-keys it,
        // so the reads must stay in the same order as these writes.
        dest.writeTypedList(new ArrayList<>(this.actionsByKey.values()));
    }

    public ActionsTab(JSONObject json) {
        super(json);
        JSONArray jsonActions = json.optJSONArray("actions");
        // Passed unchanged to every action's constructor.
        String lockedPictureUrl = json.optString("locked_picture_url");
        if (jsonActions != null) {
            this.actions = new ArrayList<>(jsonActions.length());
            this.actionsByKey = new HashMap<>(jsonActions.length());
            for (int i = 0; i < jsonActions.length(); i++) {
                JSONObject jsonAction = jsonActions.optJSONObject(i);
                if (jsonAction != null) {
                    GameTab action = new GameTab(jsonAction, lockedPictureUrl);
                    // Only visible actions are listed, but every action is indexed in the map
                    // below.
                    if (action.isVisible()) {
                        this.actions.add(action);
                    }
                    this.actionsByKey.put(action.getKey(), action);
                    List<GameTab> children = action.getChildren();
                    if (children != null) {
                        for (GameTab child : children) {
                            // This loop indexes children one level deep; children of children are
                            // not added here.
                            this.actionsByKey.put(child.getKey(), child);
                        }
                    }
                }
            }
            return;
        }
        // Without an "actions" array, the list stays the empty field default and the map is empty,
        // so both getters return non-null values.
        this.actionsByKey = new HashMap<>();
    }

    private ActionsTab(Parcel in) {
        super(in);
        // Fills the list created by the field initializer.
        in.readTypedList(this.actions, GameTab.CREATOR);
        List<GameTab> allActions = new ArrayList<>();
        in.readTypedList(allActions, GameTab.CREATOR);
        this.actionsByKey = new HashMap<>(allActions.size());
        for (GameTab action : allActions) {
            this.actionsByKey.put(action.getKey(), action);
        }
    }
}
