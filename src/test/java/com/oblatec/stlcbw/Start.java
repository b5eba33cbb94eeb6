/*
 * Nothing is asserted here: it drives the app the way a launcher or a tapped link would and prints
 * the result for reading. With the link property set, DummyActivity gets the link as an
 * ACTION_VIEW intent, and the intent it starts next is reused to build MainActivity; otherwise a
 * plain ACTION_MAIN intent is used. With the push property set, the push goes straight to a
 * NotificationUtility receiver, the run idles for two seconds of wall time, and then each posted
 * notification's text and the screen are printed again.
 */
package com.oblatec.stlcbw;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.oblatec.stlcbw.common.ui.DummyActivity;
import com.oblatec.stlcbw.common.utilities.NotificationUtility;
import com.oblatec.stlcbw.view.main.MainActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The README's start: `mvn test -Dtest=Start [-Dlink=stlcbw://...] [-Dpush=push|inbox]`. Serves the
 * sample data, starts the Application and MainActivity (or the link through DummyActivity, as
 * Android would), waits for the sync and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class Start {
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    @Test
    public void start() throws Exception {
        // The sync result is not checked, because the run prints whatever is present either way.
        Host.synced();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("link");
        if (link != null) {
            DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            // The intent DummyActivity started replaces the launcher intent, and
            // MainActivity.loadClass is printed next to the link.
            intent = Shadows.shadowOf(dummy).getNextStartedActivity();
            System.out.println("DummyActivity opened " + link + " -> " + MainActivity.loadClass);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The condition is already true, so the wait ends at idleUntil's first check.
        Host.idleUntil(() -> true);
        print(main.get());
        String push = System.getProperty("push");
        if (push != null) {
            Bundle extras = new Bundle();
            extras.putString("kind", push);
            extras.putString(PushMessage.EXTRA_ALERT, "A push from the start command");
            // onReceive is called directly, with the activity as context, instead of sending a
            // broadcast.
            new NotificationUtility().onReceive(main.get(), new Intent(AirshipReceiver.ACTION_PUSH_RECEIVED).putExtras(extras));
            // The deadline is two seconds ahead in real time; this condition is the loop's only
            // exit, so the push's work gets that long before anything is printed.
            long fetched = System.currentTimeMillis() + 2000;
            Host.idleUntil(() -> System.currentTimeMillis() > fetched);
            System.out.println("After a push of kind " + push + ":");
            for (Notification posted : Shadows.shadowOf((NotificationManager) main.get()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("notification: " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            print(main.get());
        }
    }

    private static void print(MainActivity activity) throws Exception {
        // The dashed markers frame Host.text's rendering of the whole decor view in the output.
        System.out.println("==== screen ====\n" + Host.text(activity.getWindow().getDecorView()) + "================");
        View carousel = activity.findViewById(R.id.carouselView);
        // Slides are listed only while the carousel is shown; otherwise the empty list prints
        // nothing.
        for (String slide : carousel.isShown() ? Host.slides(carousel) : new ArrayList<String>()) {
            System.out.println("slide: " + slide);
        }
    }
}
