/*
 * Robolectric tests of how the app handles pushes and of the session tags it sets on the Airship
 * push manager. The sample data is served once for the class. Before each test, a receiver is
 * registered that counts inbox-refresh local broadcasts into refreshes. pushAndFetch adds a new
 * message to the served data, broadcasts a push-received intent to the app's own package, and
 * waits until Realm holds that message. Because of that wait, the notification and refresh checks
 * run only after the fetch. The tag test clears and seeds the device tags, clicks a session
 * button, and compares the resulting tags with NotificationUtility.userIds.
 */
package com.oblatec.stlcbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.common.utilities.NotificationUtility;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.data.User;
import com.oblatec.stlcbw.view.main.MainActivity;
import com.oblatec.stlcbw.view.notification.NotificationActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import io.realm.Realm;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Jobs 17 and 18: pushes through the manifest's receiver, and the notification sessions' tags. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application, used by the receiver registration, the push broadcast and the
     * notification lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this count starts at zero in every test and
     * the expected 1 and 2 are per test.
     */
    private int refreshes;

    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    @Before
    public void countInboxRefreshes() {
        // Registered before each test so that every Constant.INBOX_REFRESH_BROADCAST sent through
        // LocalBroadcastManager during the test is counted; ordinary context broadcasts do not
        // reach it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes++;
            }
        }, new IntentFilter(Constant.INBOX_REFRESH_BROADCAST));
    }

    /** Puts a message the app has not synced, sends the push as Airship would, and waits for the fetch. */
    private void pushAndFetch(Bundle extras, String newMessageId) throws Exception {
        // The initial sync must be done before the record is added, so the record's later arrival
        // in Realm comes from the fetch the push starts.
        assertTrue(Host.synced());
        java.util.Map<String, Object> attributes = new HashMap<>();
        // Integer division gives whole seconds since the epoch, which are then widened to double;
        // all three timestamps sit 60 seconds in the past.
        double now = System.currentTimeMillis() / 1000;
        attributes.put("messageTypeId", "mtyp00000001-3f7b-42c9-ae15");
        attributes.put("kind", "push");
        attributes.put("message", "New message " + newMessageId);
        attributes.put("photoUrl", "");
        attributes.put("sendAt", now - 60);
        attributes.put("createdAt", now - 60);
        attributes.put("updatedAt", now - 60);
        // The record exists only on the served side, so Realm can find it only after the app
        // fetches in response to the push.
        Host.service.put("message", newMessageId, attributes);

        // setPackage limits the broadcast to this app's receivers for ACTION_PUSH_RECEIVED; the
        // extras carry the kind and the alert that the receiver acts on.
        app.sendBroadcast(new Intent(AirshipReceiver.ACTION_PUSH_RECEIVED).setPackage(app.getPackageName()).putExtras(extras));
        // Fails when idleUntil returns false, so a push that never starts a fetch fails here
        // rather than at a later assertion.
        assertTrue(Host.idleUntil(() ->
                Realm.getDefaultInstance().where(Message.class).equalTo("id", newMessageId).findFirst() != null));
    }

    private List<Notification> notifications() {
        // Reads every notification posted so far from Robolectric's shadow NotificationManager, so
        // an empty result after two pushes covers both of them.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushFetchesNotifiesToOpenTheAppAndRefreshesTheInbox() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("kind", "push");
        extras.putString(PushMessage.EXTRA_ALERT, "Tap room opens at noon");
        pushAndFetch(extras, "mesgpushed0001");

        // A push of kind "push" must post exactly one notification, and its text must be the
        // alert.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Tap room opens at noon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the notification's PendingIntent; its component names the
        // activity that a tap would start.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, refreshes);
    }

    @Test
    public void inboxAndKindlessPushesFetchWithoutANotification() throws Exception {
        // Each push here still fetches, because pushAndFetch waits for its message, yet neither
        // posts a notification, even the kindless one that has an alert; each fetch sends one
        // refresh, hence 2.
        Bundle inbox = new Bundle();
        inbox.putString("kind", "inbox");
        pushAndFetch(inbox, "mesginbox00001");
        Bundle kindless = new Bundle();
        kindless.putString(PushMessage.EXTRA_ALERT, "No kind given");
        pushAndFetch(kindless, "mesgkindless01");

        assertTrue(notifications().isEmpty());
        assertEquals(2, refreshes);
    }

    @Test
    public void sessionOneThenLeavingSetsTheDeviceTags() throws Exception {
        assertTrue(Host.synced());
        PushManager device = UAirship.shared().getPushManager();
        // getTags is copied into a new set for removeTags; the two seeded session tags then show
        // that the click replaces tags rather than adding to them.
        device.editTags().removeTags(new HashSet<>(device.getTags())).apply();
        device.editTags().addTags(new HashSet<>(Arrays.asList("cherrySessionTwo", "cherrySessionBoth"))).apply();

        // setup drives the activity through create, start and resume so that its button exists and
        // can take a click.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        screen.findViewById(R.id.session_1_btn).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("the first visit's user tag and the button's are one", 2, NotificationUtility.userIds(app).length);
        // The device tags must equal the set from userIds exactly: the session-one tag plus the
        // user tag made of "stlcbw" and the anonymous id without hyphens, and neither seeded tag.
        assertEquals(new HashSet<>(Arrays.asList(NotificationUtility.userIds(app))), device.getTags());
        assertTrue(device.getTags().contains("cherrySessionOne"));
        assertTrue(device.getTags().contains("stlcbw" + User.current(app).getAnonymousId().replace("-", "")));
        assertFalse(device.getTags().contains("cherrySessionTwo") || device.getTags().contains("cherrySessionBoth"));
    }
}
