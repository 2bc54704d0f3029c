package app.defaults;

import factory.BaseItemFactory;

/**
 * The favorite factory used when voting is off: every item gets the plain favorite.
 */
public class DefaultFavoriteFactory extends BaseItemFactory {
}
