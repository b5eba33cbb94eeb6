// Stand-in for Urban Airship's AirshipReceiver (com.urbanairship:urbanairship-sdk), which Maven
// Central does not serve. The push service itself is not rebuilt: a push arrives as a broadcast.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

/**
 * Turns a push broadcast ({@link #ACTION_PUSH_RECEIVED}, the push's fields as extras) into
 * {@link #onPushReceived}. This stand-in posts no notification itself.
 */
public abstract class AirshipReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        onPushReceived(context, new PushMessage(extras != null ? extras : new Bundle()), false);
    }

    protected abstract void onPushReceived(Context context, PushMessage message, boolean notificationPosted);
}
