/*
 * Stand-in for Urban Airship's channel: its tags, kept in memory. No channel is registered with a
 * server, so it has no id.
 */
package com.urbanairship.channel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AirshipChannel {

    private final Set<String> tags = new HashSet<>();

    public String getId() {
        return null;
    }

    public Set<String> getTags() {
        synchronized (tags) {
            return new HashSet<>(tags);
        }
    }

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    void applyTags(Collection<String> remove, Collection<String> add) {
        synchronized (tags) {
            tags.removeAll(remove);
            tags.addAll(add);
        }
    }
}
