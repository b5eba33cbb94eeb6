/*
 * Lists events, either all of them or only those with added set when the "itinerary" argument is
 * true, and splits them by day. refreshData narrows allItems to events tied to any brewer whose
 * showOnMap is true, giving filterItems. From those it builds dayEvents for displayDate, or the
 * all-week events when displayDate is null, and hands them to scheduleRealmAdapter. refreshDates
 * and getDatesWithEvent turn event start times into one date per day and pick the first upcoming
 * one. refreshButtons runs both, then rebuilds the row of date buttons plus a closing all-week
 * button. The filter overlay is opened from the options menu, and closing it runs refreshButtons
 * again; tapping an event opens ScheduleDetailFragment.
 */
package com.oblatec.stlcbw.view.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.menu.MenuItemImpl;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.ui.DateButton;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.data.Brewer;
import com.oblatec.stlcbw.data.Event;
import com.oblatec.stlcbw.data.Venue;
import com.oblatec.stlcbw.view.adapters.ScheduleBrewerRealmAdapter;
import com.oblatec.stlcbw.view.adapters.ScheduleRealmAdapter;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ScheduleFragment extends BaseFragment{
    /**
     * Created in onCreateView; refreshData pushes its results into it, so refreshData must not run
     * before the view exists.
     */
    ScheduleRealmAdapter scheduleRealmAdapter;

    /**
     * Fixed in onCreate; the itinerary flag picks every event or only added ones.
     */
    RealmResults<Event> allItems;
    /**
     * filterItems starting after the start of today, in ascending start order; startAt is compared
     * in seconds since the epoch.
     */
    RealmResults<Event> startSortItems;
    RealmResults<Event> endSortItems;
    /**
     * The list the adapter shows; refreshData replaces it on each call.
     */
    RealmResults<Event> dayEvents;
    // The results that onCreateView's change listener is on; refreshData moves dayEvents on from them.
    RealmResults<Event> listenedDayEvents;
    /**
     * allItems narrowed by the brewer filter; refreshDates reads it for the date buttons.
     */
    RealmResults<Event> filterItems;
    /**
     * Every brewer, shown in the overlay's list.
     */
    RealmResults<Brewer> brewerItems = Realm.getDefaultInstance().where(Brewer.class).findAll();
    /**
     * null selects the all-week view; otherwise the day whose events are listed.
     */
    Date displayDate = new Date();
    boolean isItinerary = false;
    /**
     * A TreeSet, so the date buttons come out in date order, one per day.
     */
    Set<Date> datesWithEvents;

    View rootView;
    /**
     * Position in this list equals the index given to each DateButton, with the all-week button
     * last.
     */
    ArrayList<DateButton> dateButtonList = new ArrayList<>();
    /**
     * Index into dateButtonList of the active button.
     */
    int selectedIndex = 0;
    @Override public String getViewName() { return "schedule_view"; }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            isItinerary = bundle.getBoolean("itinerary", false);
        }
        // The same flag later makes refreshData query only added events.
        if(isItinerary){
            allItems = Realm.getDefaultInstance().where(Event.class).equalTo("added", true).findAll();
        }else{
            allItems= Realm.getDefaultInstance().where(Event.class).findAll();
        }

        this.setHasOptionsMenu(true);

        // Both start as allItems until refreshData narrows them.
        dayEvents = allItems;
        filterItems = allItems;
        Log.d("SCHEDULE", "All Items Length: " + allItems.size());
        // Cleared so refreshDates can set it to the first upcoming day.
        displayDate = null;
        refreshDates();
    }

    MenuItemImpl mRightBarButton;
    /**
     * The filter menu item opens the overlay when it is hidden and closes it otherwise.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next:
                this.toggleOverlay(overlay.getVisibility() == View.GONE);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Needs mRightBarButton from onCreateOptionsMenu. Closing runs refreshButtons, so brewer
     * filter changes made in the overlay take effect only then.
     */
    public void toggleOverlay(boolean _isFilterDisplayed) {
        if (_isFilterDisplayed) {
            mRightBarButton.setTitle("SEARCH");
            overlay.setVisibility(View.VISIBLE);
        } else {
            mRightBarButton.setTitle("FILTER");
            overlay.setVisibility(View.GONE);
            refreshButtons();
        }
    }
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_menu, menu);
        // Kept so toggleOverlay can swap the item's title between SEARCH and FILTER.
        mRightBarButton = (MenuItemImpl) menu.findItem(R.id.next);
        super.onCreateOptionsMenu(menu, inflater);
    }



    FrameLayout overlay;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.schedule_fragment, container, false);
        ((MainActivity) getActivity()).mToolbar_title.setText(isItinerary ? "My Schedule" : "Schedule");
        getActionBar().setTitle("");

        overlay = (FrameLayout) rootView.findViewById(R.id.filter_overlay);
        View v = overlay.findViewById(R.id.filter_background);
        // Tapping outside the overlay content closes it the same way as the menu item.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOverlay(false);
            }
        });

        // The id goes under "Schedule_To_Detail", the key ScheduleDetailFragment uses for an
        // exact-id lookup.
        scheduleRealmAdapter = new ScheduleRealmAdapter(getContext(), dayEvents, new ScheduleRealmAdapter.OnItemClickListener() {
            @Override public void onItemClick(Event item) {
                Bundle args = new Bundle(); // Bundle for passing data.
                args.putString("Schedule_To_Detail", item.getId());
                Fragment frag = new ScheduleDetailFragment();
                frag.setArguments(args);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.flContent, frag);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // On the back stack, so Back returns to this list.
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        RealmRecyclerView realmRecyclerView = (RealmRecyclerView) rootView.findViewById(R.id.realm_recycler_view);
        realmRecyclerView.setAdapter(scheduleRealmAdapter);
        realmRecyclerView.setVerticalScrollBarEnabled(false);
        // Redraws the list when the listened results change in Realm.
        RealmChangeListener listener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                scheduleRealmAdapter.notifyDataSetChanged();
            }
        };
        // refreshData later replaces dayEvents, but the listener stays on these first results.
        listenedDayEvents = dayEvents;
        listenedDayEvents.addChangeListener(listener);

        // Brewer taps do nothing here.
        ScheduleBrewerRealmAdapter brewerRealmAdapter = new ScheduleBrewerRealmAdapter(getContext(), brewerItems, new ScheduleBrewerRealmAdapter.OnItemClickListener() {
            @Override public void onItemClick(Venue item) {
            }
        });

        RealmRecyclerView realmChildRecyclerView = (RealmRecyclerView) rootView.findViewById(R.id.oly_realm_recycler_view);
        realmChildRecyclerView.setAdapter(brewerRealmAdapter);
        realmChildRecyclerView.setVerticalScrollBarEnabled(false);


        // Runs last, once rootView and the adapter both exist, since it rebuilds the list and the
        // buttons.
        refreshButtons();
        return rootView;
    }

    @Override public void onDestroyView() {
        // The listener holds this view's adapter; a view built again adds its own.
        listenedDayEvents.removeAllChangeListeners();
        super.onDestroyView();
    }


    /**
     * Collects the upcoming dates of filterItems and selects the earliest from today on, the first
     * date button, as displayDate. With no items or no such dates, displayDate is left unchanged.
     */
    private void refreshDates(){
        // No filtered events means no date buttons, only the all-week one.
        if(filterItems.isEmpty()){
            datesWithEvents = new TreeSet<Date>();
        }else {
            Date startOfDay = Common.startOfDay(new Date());
            // The seconds value comes from dividing the millisecond time by 1000 to match startAt.
            startSortItems = filterItems.where().greaterThan("startAt", startOfDay.getTime() / 1000L).findAll().sort("startAt", Sort.ASCENDING);
            datesWithEvents = getDatesWithEvent(startSortItems);
            Log.d("TEST", "" + (startOfDay.getTime() / 1000L));
            Iterator<Date> iterator = datesWithEvents.iterator();
            // A start before 3 AM today maps to yesterday, which gets no button (see refreshButtons).
            while (iterator.hasNext()) {
                Date eventDate = iterator.next();
                if (eventDate.compareTo(startOfDay) >= 0) {
                    displayDate = eventDate;
                    break;
                }
            }
        }
    }

    private void refreshButtons(){
        // Order matters: the first refreshData rebuilds filterItems so refreshDates sees only
        // filtered events; refreshDates may move displayDate to the first date; the second
        // refreshData then rebuilds dayEvents for that date. Selection returns to index 0, the
        // first date button, and the date to the all-week view until refreshDates finds one.
        selectedIndex = 0;
        displayDate = null;
        refreshData();
        refreshDates();
        refreshData();
        dateButtonList = new ArrayList<>();
        try {
            LinearLayout dateList = (LinearLayout) rootView.findViewById(R.id.date_list);
            dateList.removeAllViews();
            int count = 0;
            for (final Date eventDate : datesWithEvents) {
                // Days before today are skipped here as in refreshDates, and count only grows for
                // buttons added, so it stays equal to each button's index.
                if (eventDate.compareTo(Common.startOfDay(new Date())) >= 0) {
                    SimpleDateFormat dayOfTheWeek = new SimpleDateFormat("EEE");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM. d");
                    // The first date button starts active, since refreshButtons resets
                    // selectedIndex to 0.
                    DateButton btn = new DateButton(this.getContext(), dayOfTheWeek.format(eventDate), dateFormat.format(eventDate), (this.selectedIndex == count), count);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // One-pixel left margin between buttons.
                    lp.setMargins(1, 0, 0, 0);
                    btn.setLayoutParams(lp);
                    dateList.addView(btn);
                    final int btnIdx = count;
                    final Date btnDate = eventDate;
                    btn.actionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the active button does nothing; otherwise the old one is
                            // switched off, the day's events load, and the new one is switched on.
                            if (btnIdx != selectedIndex) {
                                DateButton btn = dateButtonList.get(selectedIndex);
                                btn.setActive(false);
                                System.out.println("SET INDEX TO INACTIVE: " + selectedIndex);
                                displayDate = btnDate;
                                refreshData();
                                selectedIndex = btnIdx;
                                btn = dateButtonList.get(selectedIndex);
                                btn.setActive(true);
                            }
                        }
                    });

                    count++;
                    dateButtonList.add(btn);
                }
            }
            // The all-week button comes after the day buttons: with three days they are 0 to 2 and
            // all-week is 3.
            final int allIndex = count;
            // It starts active only when there are no day buttons, since selectedIndex is 0 and
            // allIndex is then 0.
            DateButton allWeekBtn = new DateButton(this.getContext(), true, (selectedIndex == allIndex), allIndex);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            allWeekBtn.setLayoutParams(lp);
            dateList.addView(allWeekBtn);
            allWeekBtn.actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != allIndex) {
                        DateButton btn = dateButtonList.get(selectedIndex);
                        btn.setActive(false);
                        // null makes refreshData show the all-week events.
                        displayDate = null;
                        refreshData();
                        selectedIndex = allIndex;
                        btn = dateButtonList.get(selectedIndex);
                        btn.setActive(true);
                    }
                }
            });
            dateButtonList.add(allWeekBtn);


        } catch (Exception e) {
            // Any error while building the buttons is only logged, and the remaining setup below
            // still runs.
            Log.d("BUILD_DATES", e.getMessage());
        }
        // Opens a new ScheduleFragment with no arguments, so it shows every event; it replaces
        // this one without a back-stack entry.
        ImageButton addEventsButton = (ImageButton) rootView.findViewById(R.id.goto_sched_button);
        addEventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = new ScheduleFragment();
                fragmentTransaction.replace(R.id.flContent, fragment);
                fragmentTransaction.commit();
            }
        });
        // Shown only in itinerary mode with no added events; nothing here hides it again.
        if(allItems.isEmpty() && isItinerary){
            LinearLayout no_events_layout = (LinearLayout) rootView.findViewById(R.id.no_events_layout);
            no_events_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when allItems is empty, leaving dayEvents and the adapter as they were.
     */
    private void refreshData(){
        if(!allItems.isEmpty()){
            // Brewers whose showOnMap is true are the filter choice from the overlay.
            RealmResults<Brewer> brewers = Realm.getDefaultInstance().where(Brewer.class).equalTo("showOnMap", true).findAll();
            List<String> brewerIds = new ArrayList<>();
            for(Brewer brewer : brewers){
                brewerIds.add(brewer.getId());
            }
            String[] brewerIdArray = new String[brewerIds.size()];
            String[] filteredBrewerIds = brewerIds.toArray(brewerIdArray);
            // With no brewer chosen, no filter applies and filterItems is every event, or every
            // added one.
            if(filteredBrewerIds.length != 0){
                RealmResults<Event> events = Realm.getDefaultInstance().where(Event.class).findAll();
                if(isItinerary){
                    events = Realm.getDefaultInstance().where(Event.class).equalTo("added", true).findAll();
                }
                List<String> eventIds = new ArrayList<>();
                // An event is kept when any id in its comma-separated brewer list exactly equals a
                // chosen id: "a,b" with "b" chosen is kept.
                for(Event event : events){
                    Boolean shouldAdd = false;
                    String[] eventBrewerIds = event.getBrewerIds().split(",");
                    for(String eventBrewerId : eventBrewerIds){
                        if(Arrays.asList(filteredBrewerIds).contains(eventBrewerId)){
                            shouldAdd = true;
                        }
                    }
                    if(shouldAdd){
                        eventIds.add(event.getId());
                    }

                }
                String[] eventIdArray = new String[eventIds.size()];
                String[] filteredEventIds = eventIds.toArray(eventIdArray);
                if(filteredEventIds.length != 0){
                    filterItems = Realm.getDefaultInstance().where(Event.class).in("id", filteredEventIds).findAll();
                }else{
                    // When nothing matches, filterItems becomes the events with this fixed name
                    // instead of falling back to all events.
                    filterItems = Realm.getDefaultInstance().where(Event.class).equalTo("name", "NO NAME PLACEHOLDER !!").findAll();
                }
            }else{
                filterItems = Realm.getDefaultInstance().where(Event.class).findAll();
                if(isItinerary){
                    filterItems = Realm.getDefaultInstance().where(Event.class).equalTo("added", true).findAll();
                }
            }
            // With no day chosen, only events flagged allWeek are listed.
            if(displayDate == null) {
                dayEvents = (filterItems.where().equalTo("allWeek", true).findAll());
                Log.e("AllWeek", dayEvents.toString());
            }else{
                List<String> ids = new ArrayList<>();
                Log.e("Date", displayDate.toString());
                for (Event event : filterItems) {
                    boolean allWeek = event.getAllWeek();
                    // All-week events are left out of single days; Event.occursOnDate decides the
                    // rest.
                    if (!allWeek && event.occursOnDate(displayDate)) {
                        Log.e("Event", "All Week: " + allWeek + " Event: " + event.dateString());
                        ids.add(event.getId());
                    }
                }
                String[] idArray = new String[ids.size()];
                String[] filteredIds = ids.toArray(idArray);
                Log.d("DayEvents", dayEvents.toString());
                if(filteredIds.length != 0) {
                    // The final sort puts allDay events ahead of timed ones.
                    dayEvents = filterItems.where().in("id", filteredIds).findAll().sort("startAt").sort("allDay", Sort.DESCENDING);
                }else{
                    dayEvents = filterItems.where().equalTo("name", "NO NAME PLACEHOLDER !!").findAll();
                }
            }

            // The adapter shows the new results; the change listener stays on the first ones.
            scheduleRealmAdapter.updateRealmResults(dayEvents);
        }
    }

    /**
     * Also assigns the field, though each caller stores the result in it anyway.
     */
    private Set<Date> getDatesWithEvent(RealmResults<Event> inEvents){
        datesWithEvents = new TreeSet<>();
        for(final Event event : inEvents){
            boolean allWeek = event.getAllWeek();
            if(!allWeek) {
                Date eventDate = event.getStartAt();
                // Moving the start back three hours groups after-midnight events with the evening
                // before: 1:30 AM becomes 10:30 PM of the day before.
                eventDate.setHours(eventDate.getHours()-3);
                Calendar c = Calendar.getInstance();
                c.setTime(eventDate);
                // Setting every day to 07:00 makes same-day events equal, so the set keeps one
                // entry per day: starts at 6 PM and 9 PM both become 07:00 that day.
                c.set(Calendar.HOUR_OF_DAY, 7);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                eventDate = c.getTime();
                datesWithEvents.add(eventDate);
            }
        }
        return datesWithEvents;
    }
}
