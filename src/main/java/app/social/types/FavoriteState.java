package app.social.types;

/**
 * The favorite state of an item: not known yet, waiting on a change, favorited or not, or not open to favoriting.
 */
public enum FavoriteState {
    UNSET,
    PENDING,
    FAVORITED,
    UNFAVORITED,
    UNFAVORITABLE
}
