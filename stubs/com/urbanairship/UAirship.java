// Stand-in for Urban Airship's UAirship (com.urbanairship:urbanairship-sdk), which Maven Central
// does not serve. It holds the device's push state in memory for the life of the process.
package com.urbanairship;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static final UAirship SHARED = new UAirship();

    private final PushManager pushManager = new PushManager();

    public static UAirship shared() {
        return SHARED;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
