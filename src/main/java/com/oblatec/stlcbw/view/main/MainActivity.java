/*
 * Runs the app's home screen: a navigation drawer menu, a carousel of slides stored in Realm, and
 * a content frame where section fragments are swapped in. Menu taps, slide taps, granted camera
 * permissions and the static loadClass/loadID pair each lead to a replace on R.id.flContent,
 * followed by drawer-lock and toolbar changes. Message and slide data come from the default Realm.
 * Change listeners registered in onCreate recompute the news badge and rebuild the carousel, and
 * onDestroy removes them. Back presses pop the fragment back stack, reopen the locked menu, or
 * leave the activity.
 */
package com.oblatec.stlcbw.view.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.common.utilities.WordUtils;
import com.oblatec.stlcbw.data.MenuSlide;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.data.Movement;
import com.oblatec.stlcbw.view.adapters.MenuAdapter;
import com.oblatec.stlcbw.view.camera.CameraFragment;
import com.oblatec.stlcbw.view.help.HelpDetailFragment;
import com.oblatec.stlcbw.view.help.HelpFragment;
import com.oblatec.stlcbw.view.inbox.InboxFragment;
import com.oblatec.stlcbw.view.map.MapFragment;
import com.oblatec.stlcbw.view.schedule.ScheduleDetailFragment;
import com.oblatec.stlcbw.view.schedule.ScheduleFragment;
import com.oblatec.stlcbw.view.sponsor.SponsorFragment;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ViewListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements RealmChangeListener so the activity itself can be registered on the default Realm;
 * onChange then recounts visible messages after any write to that Realm.
 */
public class MainActivity extends AppCompatActivity implements RealmChangeListener {

    /**
     * URL patterns tested against a slide's URL with WordUtils.IsMatch. The forms ending in a
     * character class expect an id segment after the slash, and that id is cut from the URL's last
     * 12 characters.
     */
    private static final String SPONSOR_VIEW = "stlcbw://sponsor";
    private static final String MAP_VIEW = "stlcbw://map";
    private static final String CAMERA_VIEW = "stlcbw://camera";
    private static final String INBOX_VIEW = "stlcbw://inbox";
    private static final String ABOUT_VIEW = "stlcbw://about/[a-zA-Z0-9].*";
    private static final String ABOUTS_VIEW = "stlcbw://about";
    private static final String HELP_VIEW = "stlcbw://help/[a-zA-Z0-9].*";
    private static final String EVENT_VIEW = "stlcbw://event/[a-zA-Z0-9].*";
    private static final String HELPS_VIEW = "stlcbw://help";
    private static final String EVENTS_VIEW = "stlcbw://event";
    private FirebaseAnalytics mFirebaseAnalytics;
    CarouselView carouselView;

    DrawerLayout mDrawer;
    public Toolbar mToolbar;
    public TextView mToolbar_title;
    ListView mListView;
    MenuAdapter adapter;
    Context mContext;
    /**
     * Request code sent with the camera and storage request and matched again in
     * onRequestPermissionsResult.
     */
    private final int CAMERA_PERMISSIONS_REQUEST = 23;
    private final int LOCATION_PERMISSIONS_REQUEST = 24;
    /**
     * Messages visible for the badge, rebuilt by onCreate and onChange; messageCount caches its
     * size for updateNewsBadge.
     */
    List<Message> messages;
    int messageCount = 0;
    /**
     * Static hand-off read by onCreate and onResume. A non-null class means a fragment should open
     * directly instead of the menu; onResume clears both fields after a successful load.
     */
    public static Class loadClass = null;
    public static String loadID = "";


    /**
     * Order must match the position switch in onItemClick, because the padded text is also used as
     * the toolbar title. " FOOTER " at position 7 falls to that switch's default branch.
     */
    final ArrayList<String> listItems = new ArrayList<String>() {
        {
            add(" Breaking News ");
            add(" Schedule ");
            add(" My Schedule ");
            add(" Map ");
            add(" Camera ");
            add(" FAQS ");
            add(" Sponsors ");
            add(" FOOTER ");
        }
    };
    private LinearLayout mPaginationDots;
    private ArrayList<RelativeLayout> mPaginationDotsArray;

    public Context getContext() {
        return this;
    }

    /**
     * Live results sorted by sortOrder, taken from the default Realm when the activity is
     * constructed; the carousel reads slides from this list by position.
     */
    RealmResults<MenuSlide> items = Realm.getDefaultInstance().where(MenuSlide.class)
    .findAllSorted("sortOrder");

    Boolean initialLoad = true;
    /**
     * Builds one carousel page: inflates menu_slide_cell and fills it from the slide at the same
     * position in items, with the button text in upper case.
     */
    ViewListener viewListener =new ViewListener() {
        @Override
        public View setViewForPosition(int position) {

            View customView = getLayoutInflater().inflate(R.layout.menu_slide_cell, null);

            MenuSlide item = items.get(position);
            TextView headerTxt = (TextView) customView.findViewById(R.id.header_txt);
            TextView copyTxt = (TextView) customView.findViewById(R.id.copy_txt);

            //set view attributes here
            headerTxt.setText(item.getTitle());
            copyTxt.setText(item.getButton().toUpperCase());

            return customView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sets the app time zone before any dates are shown, from Constant.TIME_ZONE.
        Common.setTimeZone(Constant.TIME_ZONE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mContext = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        mToolbar_title = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setNavigationIcon(R.drawable.stlcbw_back_home_btn);
        mToolbar.setContentInsetStartWithNavigation(0);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With no pending loadClass, the menu is the first screen, so the drawer opens locked and
        // cannot be swiped shut.
        if (loadClass == null) {
            mDrawer.openDrawer(GravityCompat.START);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
        mListView = (ListView) findViewById(R.id.menu_list_view);
        adapter = new MenuAdapter(this, listItems);
        mListView.setAdapter(adapter);


        // Message notifications
        long time = System.currentTimeMillis() / 1000;
        String[] kinds = {"push", "inbox"};
        messages = filter(Realm.getDefaultInstance().where(Message.class)
                .in("kind", kinds)
                .lessThan("sendAt", time)
                .findAllSorted("sendAt", Sort.DESCENDING));

        messageCount = messages.size();

        updateNewsBadge();
        // Registers this activity for every change to the default Realm, so onChange keeps the
        // badge current while the menu is showing.
        Realm.getDefaultInstance().addChangeListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Class fragmentClass = null;
                boolean isItinerary = false;
                // Maps list positions to fragments. Camera leaves fragmentClass null, because
                // checkPermissions loads CameraFragment itself once access is granted, so nothing
                // is replaced here for position 4.
                switch (position) {
                    case 0: // News
                        fragmentClass = InboxFragment.class;
                        break;
                    case 1: // Schedule
                        fragmentClass = ScheduleFragment.class;
                        break;
                    case 2: // My Schedule
                        fragmentClass = ScheduleFragment.class;
                        isItinerary = true;
                        break;
                    case 3: // Map
                        fragmentClass = MapFragment.class;
                        break;
                    case 4: // Camera
                        checkPermissions();
                        break;
                    case 5: // FAQs
                        fragmentClass = HelpFragment.class;
                        break;
                    case 6: // Sponsors
                        fragmentClass = SponsorFragment.class;
                        break;
                    default: // FAQS
                        fragmentClass = HelpFragment.class;
                        break;
                }

                Fragment fragment = null;
                if(fragmentClass != null) {
                    try {
                        // If newInstance throws, fragment stays null and the later setArguments or
                        // replace would receive null.
                        fragment = (Fragment) fragmentClass.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // My Schedule reuses ScheduleFragment and tells it to show the itinerary
                    // through the "itinerary" argument.
                    if(isItinerary) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("itinerary", true);
                        fragment.setArguments(bundle);
                    }


                    initialLoad = false;
                    // The title comes from the padded list text, such as " Map ", except My
                    // Schedule, which gets an unpadded title.
                    String title = isItinerary ? "My Schedule" : listItems.get(position);
                    loadFragment(fragment, title, false);
                }
            }

        });

        // The ride button probes for the ride app's package with getPackageInfo. If the package is
        // installed, its URL scheme is opened. If it is not, NameNotFoundException shows a dialog
        // whose OK button opens the store listing.
        final ImageButton uber_button = (ImageButton) findViewById(R.id.footer_uber);
        uber_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("account_type", "lyft");
                Common.trackEvent("social_click", "menu_view", params, getContext());
                try {
                    getContext().getPackageManager().getPackageInfo("me.lyft.android", PackageManager.GET_ACTIVITIES);
                    String url = "lyft://";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getContext().startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {

                    Common.showCustomDialogOkButton(getContext(), "You need to download the Lyft app in order get a ride to St. Louis Craft Beer Week.", "OK", new View.OnClickListener() {
                        public void onClick(View v) {
                            String url = "https://play.google.com/store/apps/details?id=me.lyft.android&hl=en";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            getContext().startActivity(i);
                        }
                    });
                }
            }
        });

        // Each social footer button logs a social_click event tagged with its account_type, then
        // opens a fixed web address through ACTION_VIEW and lets the system pick the handler.
        final ImageButton facebook_button = (ImageButton) findViewById(R.id.footer_facebook);
        facebook_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("account_type", "facebook");
                Common.trackEvent("social_click", "menu_view", params, getContext());

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.facebook.com/STLCraftBeerWeek"));
                getContext().startActivity(intent);
            }
        });

        final ImageButton twitter_button = (ImageButton) findViewById(R.id.footer_twitter);
        twitter_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("account_type", "twitter");
                Common.trackEvent("social_click", "menu_view", params, getContext());
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://twitter.com/stlbeerweek"));
                getContext().startActivity(intent);
            }
        });

        final ImageButton instagram_button = (ImageButton) findViewById(R.id.footer_instagram);
        instagram_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("account_type", "instagram");
                Common.trackEvent("social_click", "menu_view", params, getContext());
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/stlbeerweek/"));
                getContext().startActivity(intent);
            }
        });

        final Button hashtag_button = (Button) findViewById(R.id.hashtag_button);
        hashtag_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("account_type", "twitter hashtag");
                Common.trackEvent("social_click", "menu_view", params, getContext());
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/hashtag/stlcbw"));
                getContext().startActivity(intent);
            }
        });

        final ImageButton site_button = (ImageButton) findViewById(R.id.website_button);
        site_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("account_type", "website");
                Common.trackEvent("social_click", "menu_view", params, getContext());
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://stlbeerweek.com/"));
                getContext().startActivity(intent);
            }
        });
        Log.d("MenuSlide", "# of items: " + items.size());
        // Rebuilds the carousel whenever the slide results change, so the page count tracks
        // items.size(); the direct call below covers the first load.
        RealmChangeListener changeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                loadMenuSlider();
            }
        };
        items.addChangeListener(changeListener);
        loadMenuSlider();
    }

    /**
     * Sets up the menu slider and provides onclick functionality.
     */
    private void loadMenuSlider(){
        // Calling this again resets the page count and listeners on the same view, so the carousel
        // reflects the current slides after a Realm change.
        carouselView = (CarouselView) findViewById(R.id.carouselView);
        carouselView.setPageCount(items.size());
        carouselView.setViewListener(viewListener);
        carouselView.setImageClickListener(new ImageClickListener() {
            public void onClick(int position) {
                Log.e("POSITION", position + "");
                MenuSlide slide = items.get(position);
                // Slides with an empty URL do nothing when tapped.
                if(slide.getUrl().length() > 0) {
                    // This local loadID is separate from the static field of the same name and
                    // lives only for this tap.
                    String loadID = "";
                    Class fragClass = null;
                    String uriString = slide.getUrl();

                    // The checks are independent ifs, not else-ifs, so when several patterns
                    // match, the last one checked wins. For example, if both HELPS_VIEW and
                    // HELP_VIEW match, HELP_VIEW decides.
                    if(WordUtils.IsMatch(uriString, INBOX_VIEW)) {
                        fragClass = InboxFragment.class;
                    }

                    if(WordUtils.IsMatch(uriString, HELPS_VIEW)) {
                        fragClass = HelpFragment.class;
                    }

                    if(WordUtils.IsMatch(uriString, HELP_VIEW)) {
                        fragClass = HelpDetailFragment.class;
                        // Extract out the id
                        loadID = uriString.substring(uriString.length() -12);
                    }

                    if(WordUtils.IsMatch(uriString, MAP_VIEW)) {
                        fragClass = MapFragment.class;
                    }

                    // The camera check asks for permissions and loads CameraFragment itself once
                    // they are granted, so the replace below does not run for it.
                    if(WordUtils.IsMatch(uriString, CAMERA_VIEW)) {
                        checkPermissions();
                        mToolbar_title.setText(" Camera ");
                        mToolbar.setTitle("");
                        return;
                    }

                    if(WordUtils.IsMatch(uriString, EVENTS_VIEW)) {
                        fragClass = ScheduleFragment.class;
                    }

                    if(WordUtils.IsMatch(uriString, EVENT_VIEW)) {
                        fragClass = ScheduleDetailFragment.class;
                        // Extract out the id
                        loadID = uriString.substring(uriString.length() -12);
                    }

                    if(WordUtils.IsMatch(uriString, SPONSOR_VIEW)) {
                        fragClass = SponsorFragment.class;
                    }

                    // Open in web browser
                    if(fragClass == null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(slide.getUrl()));
                        mContext.startActivity(intent);
                    } else {
                        try {
                            Fragment frag = (Fragment) fragClass.newInstance();
                            // The detail fragments receive the id under the
                            // "MainAcitivity_To_Detail" key; list screens get no arguments.
                            if(loadID.length() > 0) {
                                Bundle args = new Bundle();
                                args.putString("MainAcitivity_To_Detail", loadID);
                                frag.setArguments(args);
                            }
                            FragmentTransaction ft = ((MainActivity)mContext).getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.flContent, frag);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();

                            // Unlike loadFragment, a slide tap leaves the drawer unlocked, so the
                            // menu can be swiped back open.
                            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            mDrawer.closeDrawers();
                            mToolbar.setTitle("");
                            mToolbar.setNavigationIcon(R.drawable.stlcbw_back_home_btn);
                            mToolbar.setContentInsetStartWithNavigation(0);
                        } catch(Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(slide.getUrl()));
                            mContext.startActivity(intent);
                        }
                    }
                }

            }
        });
    }

    /**
     * Swaps the content fragment without adding a back stack entry, then closes the drawer and
     * sets the toolbar title. commitAfter selects commitAllowingStateLoss, which does not throw if
     * the activity state has already been saved, as can happen when a permission result arrives.
     */
    private void loadFragment(Fragment fragment, String title, Boolean commitAfter) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(!commitAfter) {
            fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commitAllowingStateLoss();
        }

        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        mDrawer.closeDrawers();
        mToolbar_title.setText(title);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.drawable.stlcbw_back_home_btn);
        mToolbar.setContentInsetStartWithNavigation(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes a pending loadClass, passing loadID as the detail argument when it is
        // non-empty. If anything throws, the reset lines are skipped, so the same load is tried on
        // the next resume.
        if(loadClass != null) {
            try {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mDrawer.closeDrawers();
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment frag = (Fragment) loadClass.newInstance();
                if(loadID.length() > 0) {
                    Bundle args = new Bundle();
                    args.putString("MainAcitivity_To_Detail", loadID);
                    frag.setArguments(args);
                }
                fragmentManager.beginTransaction().replace(R.id.flContent, frag).commit();
                loadID = "";
                loadClass = null;
            } catch (Exception e) {

            }
        }
        // Logs a screenview on every resume, including returns from other apps.
        Bundle params = new Bundle();
        params.putString("screen_name", "menu_view");
        mFirebaseAnalytics.logEvent("screenview", params);
    }

    @Override
    protected void onDestroy() {
        // The listeners added in onCreate hold this activity; a recreated one adds its own.
        items.removeAllChangeListeners();
        Realm.getDefaultInstance().removeChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onChange(Object element) {

        // Recomputes the message list the same way as onCreate. It is needed because the Realm may
        // have gained messages or crossed a sendAt boundary.
        long time = System.currentTimeMillis() / 1000;
        String[] kinds = {"push", "inbox"};
        messages = filter(Realm.getDefaultInstance().where(Message.class)
                .in("kind", kinds)
                .lessThan("sendAt", time)
                .findAllSorted("sendAt", Sort.DESCENDING));

        messageCount = messages.size();

        updateNewsBadge();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom fonts apply to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle your other action bar items...
        switch(item.getItemId()) {
            // Both home ids route to onBackPressed, so the toolbar icon behaves exactly like the
            // hardware back button.
            case android.R.id.home:
            case R.id.home:
                onBackPressed();
                return false;
            case R.id.next:
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // With no back stack entries, a first back press reopens and locks the menu, and only a
        // press while the menu is open leaves the activity. With entries, the icon is chosen for
        // the screen that will remain: popping the last entry shows the home icon, otherwise the
        // plain back icon.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if(count == 0) {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                super.onBackPressed();
            } else {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                mDrawer.openDrawer(GravityCompat.START);
            }
        } else {

            if(count == 1) {
                mToolbar.setNavigationIcon(R.drawable.stlcbw_back_home_btn);
                mToolbar.setContentInsetStartWithNavigation(0);
            } else {
                mToolbar.setNavigationIcon(R.drawable.stlcbw_back_btn);
                mToolbar.setContentInsetStartWithNavigation(0);
            }

            getSupportFragmentManager().popBackStack();
        }

    }

    public void updateNewsBadge() {

        // Get old count
        int previousCount = PreferenceManager.getDefaultSharedPreferences(this).getInt(Constant.SHAREDPREF_NEWS_COUNT, 0);
        int difference = messageCount - previousCount;
        if(difference < 0) {
            difference = 0;
        }

        adapter.setBadgeNumber(difference);
    }

    /**
     * Keeps messages that are inbox or push kinds, or whose id appears in a Movement record. The
     * list is then sorted by Message's natural order and reversed, so it runs from the greatest to
     * the least under that ordering.
     */
    private List<Message> filter(List<Message> messages) {
        List<Message> filteredList = new ArrayList<>();
        List<String> movementHistoryIds = getMovementHistoryIds();
        for (Message message : messages) {
            String messageKind = message.getKind();
            if(messageKind.equals("inbox") || messageKind.equals("push") || movementHistoryIds.contains(message.getId())) {

                filteredList.add(message);
            }
        }
        Collections.sort(filteredList);
        Collections.reverse(filteredList);
        return filteredList;
    }

    private List<String> getMovementHistoryIds() {
        // Opens its own Realm instance and closes it after copying the ids into a plain list, so
        // the returned strings stay usable after close.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Movement> movementHistory = realm.where(Movement.class).isNotEmpty("messageId").findAll();
        List<String> ids = new ArrayList<String>(movementHistory.size());
        for (Movement movement : movementHistory) {
            ids.add(movement.getMessageId());
        }
        realm.close();
        return ids;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Both results, READ_EXTERNAL_STORAGE and CAMERA, must be granted. When either is
            // denied, or the request is cancelled and the arrays are empty, the menu stays.
            case CAMERA_PERMISSIONS_REQUEST:
                // Relies on the request order in checkPermissions: index 0 is storage and index 1
                // is camera.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    CameraFragment cameraFrag = new CameraFragment();
                    // Passes true so the fragment commit uses commitAllowingStateLoss while the
                    // result is being delivered.
                    loadFragment(cameraFrag, " Camera ", true);

                }
                return;
        }
    }

    private void checkPermissions() {
        // If both permissions are already granted, the camera opens at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                CameraFragment cameraFrag = new CameraFragment();
                loadFragment(cameraFrag, " Camera ", false);

        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);

        } else {

            // Otherwise an explanation dialog is shown first, and pressing OK sends the same
            // two-permission request.
            new AlertDialog.Builder(this)
                    .setTitle("App Needs To Use Your Camera")
                    .setMessage("The P3 Camera wants to access your device Camera and Photo Library to help you start editing photos.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Requests fine and coarse location together when fine location is not granted; if it is
     * granted, nothing happens.
     */
    private void checkLocationPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSIONS_REQUEST);

        }
    }
}
