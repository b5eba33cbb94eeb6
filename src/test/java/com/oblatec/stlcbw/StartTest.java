/*
 * One test covers the first start against the served sample data. It requires the sync to succeed
 * and the user to be logged in. It then checks eleven Realm types, each paired by index with its
 * service path: every table must hold at least one record, and the service must report the user's
 * token as a Bearer header for every path. Finally it builds MainActivity and checks that the
 * drawer is open with eight menu rows (seven labelled in order, the eighth holding the p3 layout)
 * and that the carousel pages follow sortOrder.
 */
package com.oblatec.stlcbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatec.stlcbw.data.Area;
import com.oblatec.stlcbw.data.Brewer;
import com.oblatec.stlcbw.data.Event;
import com.oblatec.stlcbw.data.Help;
import com.oblatec.stlcbw.data.Map;
import com.oblatec.stlcbw.data.MenuSlide;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.data.MessageType;
import com.oblatec.stlcbw.data.Sponsor;
import com.oblatec.stlcbw.data.Tier;
import com.oblatec.stlcbw.data.User;
import com.oblatec.stlcbw.data.Venue;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 1: the Application gets a token and syncs, MainActivity opens on the menu and the slides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StartTest {
    /**
     * The sample data is served once before this class's test runs.
     */
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    @Test
    public void startGetsATokenSyncsEveryTypeAndOpensTheMenu() throws Exception {
        assertTrue(Host.synced());
        Context app = RuntimeEnvironment.getApplication();
        User user = User.current(app);
        assertTrue(user.loggedIn());
        // types and paths are parallel arrays: index i pairs a model class with its service path,
        // so both arrays must change together. The path also labels a failing assertion.
        Class[] types = {Area.class, Event.class, Venue.class, Help.class, Map.class, MenuSlide.class,
                Message.class, MessageType.class, Sponsor.class, Tier.class, Brewer.class};
        String[] paths = {"area", "event", "venue", "help", "map", "menu_slide", "message", "message_type",
                "sponsor", "tier", "brewer"};
        for (int i = 0; i < types.length; i++) {
            assertTrue(paths[i], Realm.getDefaultInstance().where(types[i]).findAll().size() > 0);
            // The header that Host.service reports for the path must be "Bearer " plus the token
            // saved on the user.
            assertEquals(paths[i], "Bearer " + user.getToken(), Host.service.authorization("/" + paths[i]));
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is true at once, so this returns after idleUntil's first check.
        Host.idleUntil(() -> true);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        ListView menu = (ListView) main.findViewById(R.id.menu_list_view);
        // A ListView creates children only for rows that fit on screen; the h1000dp qualifier
        // gives a 1000dp-tall screen, enough room for all eight.
        assertEquals(8, menu.getChildCount());
        List<String> rows = new ArrayList<>();
        // Only the first seven rows have a text cell, and their labels are trimmed before
        // comparing; row 7 is checked for the p3 layout instead.
        for (int i = 0; i < 7; i++) {
            rows.add(((TextView) menu.getChildAt(i).findViewById(R.id.menu_list_cell_text)).getText().toString().trim());
        }
        assertEquals(Arrays.asList("Breaking News", "Schedule", "My Schedule", "Map", "Camera", "FAQS", "Sponsors"), rows);
        assertNotNull(menu.getChildAt(7).findViewById(R.id.p3_layout));

        // The sample's slides come in the order 2, 1, 4, 3: the pages follow sortOrder.
        List<String> pages = Host.slides(main.findViewById(R.id.carouselView));
        // Each expected page joins the slide's title and caption with "|"; the last slide has no
        // caption, so it is the title alone.
        assertEquals(Arrays.asList("Winter Warmer Tap Takeover|SEE EVENT", "Meet our sponsors|SPONSORS",
                "Questions?|FAQS", "Festival week is here"), pages);
    }
}
