package app.events2;

import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.social.types.FavoriteState;

/**
 * Posted on the event bus when the favorite state of one or more items changes; the state is null
 * when a sync reports several items.
 */
public class FavoriteChangeEvent {

    /**
     * One changed item.
     */
    public static class FavoriteChangeItem {
        private final DataObject dataObject;

        public FavoriteChangeItem(DataObject dataObject) {
            this.dataObject = dataObject;
        }

        public DataObject getDataObject() {
            return dataObject;
        }
    }

    private final FavoriteState state;
    private final List<FavoriteChangeItem> favoriteInfos;
    private final Object source;

    public FavoriteChangeEvent(FavoriteState state, DataObject item, Object source) {
        this.state = state;
        this.favoriteInfos = Collections.singletonList(new FavoriteChangeItem(item));
        this.source = source;
    }

    public FavoriteChangeEvent(FavoriteState state, DataObject item) {
        this(state, item, null);
    }

    public FavoriteChangeEvent(List<FavoriteChangeItem> items, Object source) {
        this.state = null;
        this.favoriteInfos = Collections.unmodifiableList(new ArrayList<>(items));
        this.source = source;
    }

    public FavoriteState getState() {
        return state;
    }

    public List<FavoriteChangeItem> getFavoriteInfos() {
        return favoriteInfos;
    }

    public Object getSource() {
        return source;
    }

    /**
     * The changed item for the model, or null when the event does not include it.
     */
    public FavoriteChangeItem findFavorite(DataObject model) {
        for (FavoriteChangeItem info : favoriteInfos) {
            if (info.getDataObject() != null && info.getDataObject().equals(model)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Whether the event includes an item of the given model class.
     */
    public boolean isFor(Class<? extends DataObject> type) {
        for (FavoriteChangeItem info : favoriteInfos) {
            if (type.isInstance(info.getDataObject())) {
                return true;
            }
        }
        return false;
    }
}
