/*
 * Drives Schedule, My Schedule and the event detail screen through the drawer, against stub data
 * whose sample events are swapped for four placed around today in Chicago time. It then checks
 * Common's day bounds, Event.occursOnDate and DateButton directly. The helpers open a drawer row,
 * read the shown list's titles and the date buttons' labels, tap a date button, and check one
 * brewer in the filter overlay. Each screen test builds a fresh MainActivity after a sync, so
 * added events and filters come only from the steps that test takes.
 */
package com.oblatec.stlcbw.view.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatec.stlcbw.Host;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.ui.DateButton;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.data.Event;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Jobs 4-6: Schedule by day with the brewer filter (whose split of "b1,b2" on commas the first test
 * checks), My Schedule, and the event detail page; then the day rules the schedule rests on. The
 * sample's events are replaced by three relative to now, in the app's zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ScheduleTest {
    /**
     * Foreign keys written into each event: all events share VENUE, and brewerIds holds one or
     * more of B1 to B3.
     */
    static final String B1 = "brew00000001-2e8b-4d07-a95c", B2 = "brew00000002-2e8b-4d07-a95c",
            B3 = "brew00000003-2e8b-4d07-a95c", VENUE = "venu00000001-7a3d-41f2-b8c6";
    /**
     * Ids of the three events the screen tests look for.
     */
    static final String TAPS = "evntday1taps-0000", CASK = "evntday2cask-0000", FEST = "evntweekfest-0000";
    /**
     * Set in serve and used by label to build the expected button text.
     */
    static ZonedDateTime day1, day2;

    @BeforeClass
    public static void serve() throws Exception {
        Host.serve("stubs/sample-data.json");
        for (int i = 1; i <= 4; i++) {
            Host.service.remove("event", "evnt0000000" + i + "-5f2c-4a8e-9d31");
        }
        // Midnight today in Chicago. day1 is noon tomorrow and day2 is 6 PM the day after; both
        // days come well clear of the 3 AM cutoff.
        ZonedDateTime today = ZonedDateTime.now(ZoneId.of("America/Chicago")).truncatedTo(ChronoUnit.DAYS);
        day1 = today.plusDays(1).withHour(12);
        day2 = today.plusDays(2).withHour(18);
        // TAPS lists two brewers joined by a comma. FEST runs from day1 to three days past day2
        // and is the only event flagged allWeek.
        event(TAPS, "Day One Taps", B1 + "," + B2, day1, day1.plusHours(2), 0);
        event(CASK, "Day Two Cask", B1, day2, day2.plusHours(2), 0);
        event(FEST, "Week Long Fest", B3, day1, day2.plusDays(3), 1);
        // Starts before 3 AM today, so it counts as yesterday's: it gets no button and no list.
        event("evntnightcap-0000", "Night Cap", B1, today.withHour(1), today.withHour(2), 0);
    }

    /**
     * Builds an event's attributes for the stub service. Every number is boxed as a Double, the
     * flags are 0.0 or 1.0, and create and update times are fixed.
     */
    static void event(String id, String name, String brewers, ZonedDateTime start, ZonedDateTime end, double allWeek) {
        Map<String, Object> a = new HashMap<>();
        a.put("name", name);
        a.put("areaId", "area00000001-4c1e-9b2a-d0f3");
        a.put("venueId", VENUE);
        a.put("brewerIds", brewers);
        a.put("siteUrl", "https://example.com/events/" + id);
        a.put("startAt", (double) start.toEpochSecond());
        a.put("endAt", (double) end.toEpochSecond());
        a.put("allDay", 0.0);
        a.put("allWeek", allWeek);
        a.put("featured", 0.0);
        a.put("createdAt", 1796137200.0);
        a.put("updatedAt", 1796137200.0);
        Host.service.put("event", id, a);
    }

    static MainActivity main() throws Exception {
        // Syncs before building, so the activity sees this class's events.
        Host.synced();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> true);
        return activity;
    }

    /** Taps a row of the drawer menu and answers the screen it opened. */
    static Fragment open(MainActivity activity, int row) throws Exception {
        ListView menu = activity.findViewById(R.id.menu_list_view);
        menu.performItemClick(null, row, row);
        Host.idleUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The event names the schedule list shows, top to bottom. */
    static List<String> names(Fragment screen) throws Exception {
        Host.idleUntil(() -> true);
        // The recycler's first child holds the rows; titles are read from those currently laid
        // out, top to bottom.
        ViewGroup list = (ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.realm_recycler_view)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.primary_text_view)).getText().toString());
        }
        return names;
    }

    static List<String> buttons(Fragment screen) {
        ViewGroup dates = screen.getView().findViewById(R.id.date_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < dates.getChildCount(); i++) {
            // Each button's text lines are trimmed and joined by a space, so the all-week button
            // reads "All Week Week Long Events".
            labels.add(Host.text(dates.getChildAt(i)).trim().replace('\n', ' '));
        }
        return labels;
    }

    static void tapButton(Fragment screen, int index) throws Exception {
        ((DateButton) ((ViewGroup) screen.getView().findViewById(R.id.date_list)).getChildAt(index)).actionBtn.performClick();
        Host.idleUntil(() -> true);
    }

    static String label(ZonedDateTime day) {
        Date date = Date.from(day.toInstant());
        // Upper-case weekday abbreviation, a space, then the month abbreviation with a period and
        // the day number. It uses SimpleDateFormat's default zone and locale.
        return new SimpleDateFormat("EEE").format(date).toUpperCase() + " " + new SimpleDateFormat("MMM. d").format(date);
    }

    @Test
    public void scheduleShowsTheChosenDayAndFiltersByBrewer() throws Exception {
        MainActivity activity = main();
        Fragment schedule = open(activity, 1);
        assertTrue(schedule instanceof ScheduleFragment);
        // Day buttons exist only for day1 and day2, plus All Week. The first day is selected at
        // first, and FEST, though spanning day1, is listed only under All Week.
        assertEquals(List.of(label(day1), label(day2), "All Week Week Long Events"), buttons(schedule));
        assertEquals(List.of("Day One Taps"), names(schedule));
        tapButton(schedule, 1);
        assertEquals(List.of("Day Two Cask"), names(schedule));
        tapButton(schedule, 2);
        assertEquals(List.of("Week Long Fest"), names(schedule));

        // FILTER opens the brewer list; checking the second brewer keeps only the event naming it,
        // in "b1,b2".
        ViewGroup brewers = filter(activity, schedule, 1);
        assertEquals("Gateway Ale Works\nMississippi Mash Co.\nOld Cellar Brewing\n", Host.text(brewers));
        assertEquals(List.of(label(day1), "All Week Week Long Events"), buttons(schedule));
        assertEquals(List.of("Day One Taps"), names(schedule));
        tapButton(schedule, 1);
        assertEquals(List.of(), names(schedule));
    }

    /** Checks a brewer in the FILTER overlay and closes it; answers the brewer rows. */
    static ViewGroup filter(MainActivity activity, Fragment schedule, int row) throws Exception {
        activity.mToolbar.getMenu().performIdentifierAction(R.id.next, 0);
        Host.idleUntil(() -> true);
        View overlay = schedule.getView().findViewById(R.id.filter_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // While the overlay is open, the next action's title reads SEARCH.
        assertEquals("SEARCH", activity.mToolbar.getMenu().findItem(R.id.next).getTitle().toString());
        ViewGroup brewers = (ViewGroup) ((ViewGroup) overlay.findViewById(R.id.oly_realm_recycler_view)).getChildAt(0);
        brewers.getChildAt(row).performClick();
        Host.idleUntil(() -> true);
        // One click on a fresh overlay checks the row, so each call adds exactly one brewer.
        assertTrue(((CheckBox) brewers.getChildAt(row).findViewById(R.id.map_checkbox)).isChecked());
        overlay.findViewById(R.id.filter_background).performClick();
        Host.idleUntil(() -> true);
        assertEquals(View.GONE, overlay.getVisibility());
        return brewers;
    }

    /** A brewer whose events all run all week: All Week is the one button, and shows them. */
    @Test
    public void filterToWeekLongEventsShowsThemUnderAllWeek() throws Exception {
        MainActivity activity = main();
        Fragment schedule = open(activity, 1);
        // Row 2 is the brewer whose only event is FEST, so only the All Week button remains.
        filter(activity, schedule, 2);
        assertEquals(List.of("All Week Week Long Events"), buttons(schedule));
        assertEquals(List.of("Week Long Fest"), names(schedule));
    }

    @Test
    public void myScheduleWhenEmptyOffersTheSchedule() throws Exception {
        MainActivity activity = main();
        // Row 2 is My Schedule; nothing has been added, so the empty layout shows, and its button
        // opens the full schedule on day1.
        Fragment mine = open(activity, 2);
        assertEquals("My Schedule", activity.mToolbar_title.getText().toString());
        assertEquals(List.of(), names(mine));
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.no_events_layout).getVisibility());
        mine.getView().findViewById(R.id.goto_sched_button).performClick();
        Host.idleUntil(() -> true);
        Fragment schedule = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(schedule != mine && schedule instanceof ScheduleFragment);
        assertEquals("Schedule", activity.mToolbar_title.getText().toString());
        assertEquals(List.of("Day One Taps"), names(schedule));
    }

    @Test
    public void detailShowsThePageAndAddsTheEventToMySchedule() throws Exception {
        MainActivity activity = main();
        Fragment schedule = open(activity, 1);
        ViewGroup list = (ViewGroup) ((ViewGroup) schedule.getView().findViewById(R.id.realm_recycler_view)).getChildAt(0);
        list.getChildAt(0).performClick();
        Host.idleUntil(() -> true);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(detail instanceof ScheduleDetailFragment);

        WebView web = detail.getView().findViewById(R.id.web_content);
        // The WebView loads the event's siteUrl.
        assertEquals("https://example.com/events/" + TAPS, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // For this link the client takes over and starts a view Intent from the application;
        // about:blank returns false and stays in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/brewers"));
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/brewers", view.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "about:blank"));
        // When the page finishes, the client loads a javascript: URL whose atob('...') argument
        // must decode to the removeHeader.js asset. The text is cut between "atob('" and the next
        // "')".
        client.onPageFinished(web, "https://example.com/events/" + TAPS);
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        int from = script.indexOf("atob('") + 6;
        String encoded = script.substring(from, script.indexOf("')", from));
        try (InputStream asset = activity.getAssets().open("removeHeader.js")) {
            assertEquals(new Scanner(asset).useDelimiter("\\A").next(), new String(Base64.decode(encoded, Base64.DEFAULT)));
        }

        View add = detail.getView().findViewById(R.id.add_to_schedule_layout);
        TextView caption = detail.getView().findViewById(R.id.add_to_schedule_text);
        // Three taps toggle the event on, off and on. Each tap updates the Realm Event's isAdded,
        // a preference keyed by the event id, and the caption. getBoolean's default is the
        // opposite of the expected value, so a missing key fails.
        for (boolean added : new boolean[]{true, false, true}) {
            add.performClick();
            Event event = Realm.getDefaultInstance().where(Event.class).equalTo("id", TAPS).findFirst();
            assertEquals(added, event.isAdded());
            assertEquals(added, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(TAPS, !added));
            assertEquals(added ? "Added To Schedule" : "Add To Schedule", caption.getText().toString());
        }

        // With TAPS added, My Schedule shows day1's button and All Week, and lists TAPS for day1.
        Fragment mine = open(activity, 2);
        assertEquals(List.of(label(day1), "All Week Week Long Events"), buttons(mine));
        assertEquals(List.of("Day One Taps"), names(mine));
        assertEquals(View.GONE, mine.getView().findViewById(R.id.no_events_layout).getVisibility());
    }

    /** Day bounds in the app's zone (a 23-hour day) and the edges of occursOnDate. */
    @Test
    public void dayRules() {
        // Common's day arithmetic uses this zone, so it is set before computing bounds.
        Common.setTimeZone(Constant.TIME_ZONE);
        ZonedDateTime midnight = ZonedDateTime.of(2026, 3, 8, 0, 0, 0, 0, ZoneId.of(Constant.TIME_ZONE));
        Date noon = Date.from(midnight.withHour(12).toInstant());
        assertEquals(Date.from(midnight.toInstant()), Common.startOfDay(noon));
        // endOfDay is one millisecond before the next midnight, which here is 23 hours after this
        // one.
        assertEquals(Date.from(midnight.plusDays(1).toInstant()).getTime() - 1, Common.endOfDay(noon).getTime());

        long start = midnight.toEpochSecond(), next = midnight.plusDays(1).toEpochSecond();
        // An event ending exactly at midnight still occurs on the day, but one ending a second
        // earlier does not. One starting a second before the next midnight occurs, but one
        // starting at it does not.
        assertTrue(occurs(start - 3600, start, noon));
        assertFalse(occurs(start - 3600, start - 1, noon));
        assertTrue(occurs(next - 1, next + 3600, noon));
        assertFalse(occurs(next, next + 3600, noon));
    }

    /** A date button inflated from a layout, or an all-week one built with the flag off, has no day to show. */
    @Test
    public void dateButtonsWithoutADayKeepEmptyLabels() {
        // For the layout constructor only construction is checked; it must not throw.
        new DateButton(RuntimeEnvironment.getApplication());
        DateButton off = new DateButton(RuntimeEnvironment.getApplication(), false, true, 0);
        // weekday_label keeps its empty text.
        assertEquals("", ((TextView) off.findViewById(R.id.weekday_label)).getText().toString());
    }

    static boolean occurs(long startAt, long endAt, Date day) {
        // An Event with only its start and end set, asked whether it falls on day.
        Event event = new Event();
        event.setStartAt(startAt);
        event.setEndAt(endAt);
        return event.occursOnDate(day);
    }
}
