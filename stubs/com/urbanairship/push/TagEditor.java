// Stand-in for Urban Airship's TagEditor (com.urbanairship:urbanairship-sdk), which Maven Central
// does not serve.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects tag changes; {@link #apply()} makes them on the device's tag set. When one tag is both
 * added and removed, the later call wins.
 */
public class TagEditor {

    private final PushManager pushManager;
    private final Set<String> toAdd = new HashSet<>();
    private final Set<String> toRemove = new HashSet<>();

    TagEditor(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public TagEditor addTags(Set<String> tags) {
        toRemove.removeAll(tags);
        toAdd.addAll(tags);
        return this;
    }

    public TagEditor removeTags(Set<String> tags) {
        toAdd.removeAll(tags);
        toRemove.addAll(tags);
        return this;
    }

    public void apply() {
        pushManager.applyTagChanges(toRemove, toAdd);
    }
}
