/*
 * Stand-in for Urban Airship's tag editor: collects removals and additions and applies them to the
 * channel's tags together.
 */
package com.urbanairship.channel;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {

    private final AirshipChannel channel;
    private final Set<String> add = new HashSet<>();
    private final Set<String> remove = new HashSet<>();

    TagEditor(AirshipChannel channel) {
        this.channel = channel;
    }

    public TagEditor addTag(String tag) {
        remove.remove(tag);
        add.add(tag);
        return this;
    }

    public TagEditor addTags(Set<String> tags) {
        remove.removeAll(tags);
        add.addAll(tags);
        return this;
    }

    public TagEditor removeTag(String tag) {
        add.remove(tag);
        remove.add(tag);
        return this;
    }

    public TagEditor removeTags(Set<String> tags) {
        add.removeAll(tags);
        remove.addAll(tags);
        return this;
    }

    /**
     * Tags are applied unchecked here; Urban Airship trims them and drops empty or too long ones.
     */
    public void apply() {
        channel.applyTags(remove, add);
    }
}
