// Stand-in for Urban Airship's PushMessage (com.urbanairship:urbanairship-sdk), which Maven Central
// does not serve.
package com.urbanairship.push;

import android.os.Bundle;

/**
 * A received push: the extras of its broadcast.
 */
public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_SUMMARY = "com.urbanairship.summary";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getSummary() {
        return pushBundle.getString(EXTRA_SUMMARY);
    }
}
