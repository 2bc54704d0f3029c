/*
 * Choice between two map sources: a Google map or a custom map.
 */
package app.social.types;

public enum MapProvider {
    GoogleMap,
    CustomMap
}
