/*
 * Receives Urban Airship push messages and acts on their "kind" extra: inbox and push kinds reload
 * Message records through Api.all, push also posts a system notification that opens MainActivity,
 * and every kind then sends the local inbox-refresh broadcast. The class also lists the selectable
 * notification types and reads which of their ids the user saved, as one comma-separated string
 * under "SettingsNotifications" in the app preferences; checkInitial tests one id against that
 * saved list.
 */
package com.oblatec.stlcbw.common.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.data.NotificationRow;
import com.oblatec.stlcbw.networking.Api;
import com.oblatec.stlcbw.view.main.MainActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationUtility extends AirshipReceiver {

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {

        Log.e("Notification", "Silent Push Recieved" + notificationPosted + " posted");

        // A push without a "kind" extra is treated as "inbox", so it still reloads messages.
        String kind = message.getPushBundle().getString("kind", "inbox");

        Log.e("Notification", "Kind: " + kind + " Message: " + message.getSummary());

        // Location and beacon kinds, and any kind not listed, do nothing here beyond the refresh
        // below.
        switch (kind) {
            case "inbox":
                Api.all(context, Message.class, "");
                break;
            case "push":
                Api.all(context, Message.class, "");
                postNotification(message.getAlert(), context);
                break;
            case "location":
                break;
            case "beacon":
                break;
        }
        // Runs after the switch for every kind, so listening inbox screens are told to reload even
        // when nothing was fetched.
        refreshInbox(context);
    }

    public static void refreshInbox(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.INBOX_REFRESH_BROADCAST));
    }

    public static void postNotification(String message, Context context) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("STLCBW")
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        Intent resultIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the parent activities of MainActivity declared in the manifest, so Back from the
        // opened screen follows that chain instead of leaving the app.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications,
        // updating its extras rather than creating a new one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 makes each new push replace the previous notification instead of adding
        // another.
        mNotificationManager.notify(0, mBuilder.build());
    }


    public static ArrayList<NotificationRow> types() {
        ArrayList<NotificationRow> types = new ArrayList<>();
        types.add(new NotificationRow("cherrySessionOne", "Session One"));
        types.add(new NotificationRow("cherrySessionTwo", "Session Two"));
        types.add(new NotificationRow("cherrySessionBoth", "Both Sessions"));
        return types;
    }

    /**
     * Returns the ids of types() in the same order, here cherrySessionOne, cherrySessionTwo,
     * cherrySessionBoth.
     */
    public static String[] allIds() {
        ArrayList<NotificationRow> types = NotificationUtility.types();
        ArrayList<String> ids = new ArrayList<>();
        for (NotificationRow type : types) {
            ids.add(type.getId());
        }
        String[] tArray = ids.toArray(new String[0]);
        return tArray;
    }

    public static String[] userIds(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // An empty or missing setting gives an empty array, since splitting "" would give one
        // empty id; "cherrySessionOne,cherrySessionBoth" gives two ids, with no trimming of spaces
        // around the commas.
        return (!preferences.getString("SettingsNotifications", "").isEmpty()) ? (preferences.getString("SettingsNotifications", "").split(",")) : new String[0];
    }

    public static boolean checkInitial(String id, Context context) {
        String[] userIds = NotificationUtility.userIds(context);
        // Exact, case-sensitive match against the saved ids.
        return Arrays.asList(userIds).contains(id);
    }
}
