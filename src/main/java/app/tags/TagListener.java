package app.tags;

import java.util.Collection;

import app.interfaces.NamedTag;

/**
 * Told when the set of tags of a {@link TagSelector} changes.
 */
public interface TagListener {

    void onTagsChanged(Collection<NamedTag> items);
}
