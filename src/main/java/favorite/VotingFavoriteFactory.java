/*
 * Builds favorite controllers, replacing the base result with a VotingFavorite when the object's
 * details display type matches the configured primary key, ignoring case.
 */
package favorite;

import com.selbero.azimov.model.DataObject;

import app.interfaces.FavoriteController;

import factory.BaseItemFactory;

public class VotingFavoriteFactory extends BaseItemFactory {

    private final ConfigReader config = new ConfigReader();

    @Override
    public FavoriteController create(DataObject raw) {
        final FavoriteController favorite = super.create(raw);
        final String primaryKey = config.getPrimaryKey();
        final String secondaryKey = config.getSecondaryKey();

        // The base controller is always created but dropped on a match; e.g. key "vote" matches
        // type "Vote", while a null type never matches.
        if (primaryKey.equalsIgnoreCase(raw.getDetailsDisplayType())) {
            return new VotingFavorite(
                    raw,
                    primaryKey,
                    secondaryKey);
        }

        return favorite;
    }
}
