package app.detail;

import java.util.Map;

/**
 * Simple interface for providing access to a
 * custom set of values for producing a key/value pair.
 *
 * This can be used for generating the values for a collection
 * of sections.
 *
 */
public interface ValueProvider {

    /**
     * Gets the content for this provider as a key/value pair
     *
     * @return collection of values, or an empty set if no values or nulls
     */
    public Map<? extends String, ? extends String> collectValues();
}
