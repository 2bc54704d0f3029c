package com.selbero.azimov.services;

import android.database.Cursor;

import app.util.LogUtil;

import java.util.HashMap;

import app.data2.AttendeeFavorites;
import app.data2.EventFavorites;
import app.data2.IndexFavoritesDao;
import app.data2.VenueFavorites;

public class FavoritesCursorProvider
{

    public FavoritesCursorProvider()
    {
        new HashMap<>();
    }

    /**
     * Get a cursor of items that are to be synchronized for the given dao type
     *
     * @param entityType the dao
     * @return the cursor - must be closed after use!
     */
    public Cursor getFavoritesCursor(FavoriteSync.EntityType entityType)
    {

        // The returned cursor must be closed by the caller. A null entityType throws before any
        // case is reached.
        switch (entityType) {
        case event:
            return EventFavorites.getUnsynchronisedExt();
        case index:
            return IndexFavoritesDao.getUnsynchronisedExtFavorites();
        case venue:
            return VenueFavorites.getUnsyncedExtVenueFavorites();
        case attendee:
            return AttendeeFavorites.getUnsynchronisedExt();
        }

        // unknown dao
        LogUtil.logTrace("SyncPackage", "unknown favorite type ='" + entityType.name() + "'");
        // Null is returned only for a type not covered above, so callers must check for it.
        return null;
    }

}
