// Stand-in for Urban Airship's PushManager (com.urbanairship:urbanairship-sdk), which Maven Central
// does not serve. Only the device's tag set is kept, in memory.
package com.urbanairship.push;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private final Set<String> tags = new HashSet<>();

    public TagEditor editTags() {
        return new TagEditor(this);
    }

    /**
     * The device's current tags (a copy).
     */
    public synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new HashSet<>(tags));
    }

    synchronized void applyTagChanges(Set<String> toRemove, Set<String> toAdd) {
        tags.removeAll(toRemove);
        tags.addAll(toAdd);
    }
}
