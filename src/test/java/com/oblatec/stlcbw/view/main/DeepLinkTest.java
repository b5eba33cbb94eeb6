/*
 * Checks that app links, sent as view intents to DummyActivity, end with the matching fragment
 * shown in MainActivity. open() builds DummyActivity with the link, takes the MainActivity intent
 * it started, requires DummyActivity to be finishing, builds MainActivity from that intent and
 * then requires MainActivity.loadClass to be null. Before each test the static loadClass and
 * loadID are cleared and Host must report the data synced. Screen links are matched one by one
 * against fragment classes, and detail links by the record they load.
 */
package com.oblatec.stlcbw.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.ui.DummyActivity;
import com.oblatec.stlcbw.view.camera.CameraFragment;
import com.oblatec.stlcbw.view.help.HelpDetailFragment;
import com.oblatec.stlcbw.view.help.HelpFragment;
import com.oblatec.stlcbw.view.inbox.InboxFragment;
import com.oblatec.stlcbw.view.map.MapFragment;
import com.oblatec.stlcbw.view.schedule.ScheduleDetailFragment;
import com.oblatec.stlcbw.view.schedule.ScheduleFragment;
import com.oblatec.stlcbw.view.sponsor.SponsorFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 16: stlcbw:// links through DummyActivity open their screen in MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DeepLinkTest {
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    @Before
    public void synced() throws Exception {
        // These statics outlive a test in the same JVM, so a link opened earlier cannot leak into
        // the next test.
        MainActivity.loadClass = null;
        MainActivity.loadID = "";
        assertTrue(Host.synced());
    }

    /** Opens the link as Android would: DummyActivity, then the MainActivity that it starts. */
    static MainActivity open(String link) throws Exception {
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent started = shadowOf(dummy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(dummy.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        Host.idleUntil(() -> true);
        // loadClass must be null once MainActivity has been set up.
        assertNull(MainActivity.loadClass);
        return main;
    }

    @Test
    public void eachScreenLinkOpensItsScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] links = {"inbox", "event", "map", "help", "camera", "sponsor"};
        Class<?>[] screens = {InboxFragment.class, ScheduleFragment.class, MapFragment.class,
                HelpFragment.class, CameraFragment.class, SponsorFragment.class};
        // links and screens are parallel arrays, and each link name is its assertion's message.
        for (int i = 0; i < links.length; i++) {
            assertEquals(links[i], screens[i], MainActivityTest.content(open("stlcbw://" + links[i])).getClass());
        }
    }

    @Test
    public void detailLinksOpenTheRecordTheirIdPrefixNames() throws Exception {
        // The links carry only the leading part of a record id, yet each must open that full
        // record's detail.
        Fragment event = MainActivityTest.content(open("stlcbw://event/evnt00000002"));
        assertEquals(ScheduleDetailFragment.class, event.getClass());
        WebView page = (WebView) event.getView().findViewById(R.id.web_content);
        // The event detail loads its page into a WebView, whose shadow reports the last URL
        // loaded.
        assertEquals("https://example.com/events/stout-brunch", shadowOf(page).getLastLoadedUrl());

        Fragment help = MainActivityTest.content(open("stlcbw://help/help00000002"));
        assertEquals(HelpDetailFragment.class, help.getClass());
        // The help detail shows the question of the record its link names.
        assertEquals("Where do I get tickets?",
                ((TextView) help.getView().findViewById(R.id.question_text)).getText().toString());
    }
}
