/*
 * Opens the map from drawer row 3 and toggles areas in its FILTER overlay. A click on a row flips
 * that area's showOnMap in Realm and its checkbox. Closing the overlay, by the toolbar's next
 * action or by tapping its background, rebuilds mDisplayItems from the areas still shown. The one
 * test steps through one area off, both on, and both off.
 */
package com.oblatec.stlcbw.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Area;
import com.oblatec.stlcbw.data.Event;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 7, Map. MapView's getMapAsync never calls back here, so the markers themselves are not
 * drawn: the test follows what runs without the GoogleMap, the FILTER overlay of areas, whose
 * checks choose the areas in Realm, and the events that createMarkers picks for the shown areas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MapTest {
    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
    }

    @Test
    public void filterChoosesTheAreasWhoseEventsAreShown() throws Exception {
        Host.synced();
        // A fresh activity is built after syncing, so the map reads the synced sample data.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> true);
        ListView menu = activity.findViewById(R.id.menu_list_view);
        menu.performItemClick(null, 3, 3);
        Host.idleUntil(() -> true);
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals(" Map ", activity.mToolbar_title.getText().toString());

        // The toolbar's next action toggles the overlay; this first press shows it.
        activity.mToolbar.getMenu().performIdentifierAction(R.id.next, 0);
        Host.idleUntil(() -> true);
        View overlay = map.getView().findViewById(R.id.filter_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay's recycler wraps its rows in a first child, whose children are the area rows
        // in order.
        ViewGroup areas = (ViewGroup) ((ViewGroup) overlay.findViewById(R.id.oly_realm_recycler_view)).getChildAt(0);
        assertEquals("Downtown\nSouth City\n", Host.text(areas));
        // Both areas start shown.
        assertTrue(checkbox(areas, 0).isChecked() && checkbox(areas, 1).isChecked());

        // Unchecking South City hides it in Realm; closing the overlay picks Downtown's events only.
        areas.getChildAt(1).performClick();
        Host.idleUntil(() -> true);
        assertFalse(checkbox(areas, 1).isChecked());
        assertFalse(Realm.getDefaultInstance().where(Area.class).equalTo("name", "South City").findFirst().getShowOnMap());
        // The same action closes the overlay, which rebuilds the display list from the areas still
        // shown.
        activity.mToolbar.getMenu().performIdentifierAction(R.id.next, 0);
        Host.idleUntil(() -> true);
        assertEquals(View.GONE, overlay.getVisibility());
        // Only Downtown's two events remain, in this order.
        assertEquals(List.of("Winter Warmer Tap Takeover", "Barrel-Aged Bottle Share"), names(map.mDisplayItems));

        // Checking it again brings South City's events back.
        activity.mToolbar.getMenu().performIdentifierAction(R.id.next, 0);
        Host.idleUntil(() -> true);
        areas.getChildAt(1).performClick();
        Host.idleUntil(() -> true);
        assertTrue(checkbox(areas, 1).isChecked());
        // Tapping the background also closes the overlay; with both areas shown again, all four
        // sample events return.
        overlay.findViewById(R.id.filter_background).performClick();
        Host.idleUntil(() -> true);
        assertEquals(4, map.mDisplayItems.size());

        // With every area unchecked, closing the overlay shows no event.
        activity.mToolbar.getMenu().performIdentifierAction(R.id.next, 0);
        Host.idleUntil(() -> true);
        // Both rows are toggled off before closing, so no area is shown.
        areas.getChildAt(0).performClick();
        areas.getChildAt(1).performClick();
        Host.idleUntil(() -> true);
        overlay.findViewById(R.id.filter_background).performClick();
        Host.idleUntil(() -> true);
        assertEquals(0, map.mDisplayItems.size());
    }

    static CheckBox checkbox(ViewGroup list, int row) {
        // The checkbox id map_checkbox is also what ScheduleTest looks up in the brewer overlay
        // rows.
        return list.getChildAt(row).findViewById(R.id.map_checkbox);
    }

    /**
     * Event names in list order, for comparing against a fixed list.
     */
    static List<String> names(List<Event> events) {
        List<String> names = new ArrayList<>();
        for (Event event : events) {
            names.add(event.getName());
        }
        return names;
    }
}
