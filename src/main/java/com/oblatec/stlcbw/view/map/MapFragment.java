/*
 * Shows stored events as pins on an embedded Google map, with a filter overlay that lists areas.
 * onCreate reads an optional venue id from the arguments, and onCreateView wires the overlay and
 * its area list before loading the map asynchronously. When the map is ready, createMarkers
 * queries events in areas flagged showOnMap, adds a pin per event and moves the camera. The
 * options button toggles the overlay, and closing it removes the old pins and rebuilds them from
 * the current flags. mMapRender stays null until the map is ready, and activeMarkers is shared
 * between the rebuild and the clearing step.
 */
package com.oblatec.stlcbw.view.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.menu.MenuItemImpl;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Area;
import com.oblatec.stlcbw.data.Event;
import com.oblatec.stlcbw.data.Map;
import com.oblatec.stlcbw.data.Venue;
import com.oblatec.stlcbw.view.adapters.MapRealmAdapter;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseFragment {

    /**
     * Null until onMapReady, so createMarkers only adds pins and moves the camera after it is set.
     */
    GoogleMap mMapRender;
    MapView mapView;
    /**
     * Events found by the latest createMarkers query, replaced on each rebuild.
     */
    RealmResults<Event> mDisplayItems;
    /**
     * Every area regardless of showOnMap; it feeds the overlay list, while createMarkers queries
     * only the flagged areas.
     */
    RealmResults<Area> mMapItems = Realm.getDefaultInstance().where(Area.class).findAll();
    String mFilterToId = "";
    /**
     * Venue named by the "Event_To_Map" argument; when set it takes priority over the other camera
     * choices in createMarkers.
     */
    Venue specificVenue;

    FrameLayout overlay;
    /**
     * Set in onCreateOptionsMenu and relabelled by toggleOverlay: "SEARCH" while the overlay is
     * open, "FILTER" while it is hidden.
     */
    MenuItemImpl mRightBarButton;


    @Override
    public String getViewName() {
        return "map_view";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, no such key or an id that matches no venue, specificVenue stays
            // null and the camera falls back to the map centre or the marker bounds.
            String id = args.getString("Event_To_Map");
            if (id != null) {
                specificVenue = Realm.getDefaultInstance().where(Venue.class).equalTo("id", id).findFirst();
            }
        }

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.next:
                // Passes true when the overlay is hidden, so a press opens it; when it is visible,
                // false closes it and rebuilds the markers.
                toggleOverlay(overlay.getVisibility() == View.GONE);
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Opening only shows the overlay and relabels the button, while closing also redraws the pins.
     * Needs both mRightBarButton from the menu and overlay from the view to be set.
     */
    public void toggleOverlay(boolean _isFilterDisplayed) {
        if (_isFilterDisplayed) {
            mRightBarButton.setTitle("SEARCH");
            overlay.setVisibility(View.VISIBLE);
        } else {
            mRightBarButton.setTitle("FILTER");
            overlay.setVisibility(View.GONE);

            // markers only exist once the map is ready
            if (activeMarkers != null) {
                for (Marker marker : activeMarkers) {
                    marker.remove();
                }
                activeMarkers.clear();
            }

            createMarkers();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_menu, menu);
        // Kept so toggleOverlay can change the button title later.
        mRightBarButton = (MenuItemImpl) menu.findItem(R.id.next);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Pins now on the map; created lazily in createMarkers once the map is ready, so it is null
     * before that.
     */
    ArrayList<Marker> activeMarkers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.map_fragment, container, false);

        ((MainActivity)getActivity()).mToolbar_title.setText(" Map ");
        getActionBar().setTitle("");

        overlay = (FrameLayout) rootView.findViewById(R.id.filter_overlay);
        // Tapping the background behind the list closes the overlay just as the button does, which
        // also triggers the marker rebuild.
        View overlayBackground = overlay.findViewById(R.id.filter_background);
        overlayBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOverlay(false);
            }
        });

        // Adapter over all areas; item clicks do nothing here.
        MapRealmAdapter mapRealmAdapter = new MapRealmAdapter(getContext(), mMapItems, new MapRealmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Area item) {
            }
        });
        RealmRecyclerView realmRecyclerView = (RealmRecyclerView) rootView.findViewById(R.id.oly_realm_recycler_view);
        realmRecyclerView.setAdapter(mapRealmAdapter);
        realmRecyclerView.setVerticalScrollBarEnabled(false);

        mapView = (MapView) rootView.findViewById(R.id.map);
        // MapView must be handed the fragment lifecycle calls, hence the forwarding in onResume,
        // onPause, onDestroyView and onLowMemory.
        mapView.onCreate(savedInstanceState);

        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMapRender = googleMap;

                mMapRender.getUiSettings().setMyLocationButtonEnabled(false);

                // Needs to call MapsInitializer before doing any CameraUpdateFactory call
                try {
                    MapsInitializer.initialize(getActivity());
                    createMarkers();

                } catch (Exception e) {
                    // A failure here is only logged, and the map stays without pins until the
                    // overlay is next closed.
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is created in onCreateView, so it is destroyed with the view rather than
        // with the fragment.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * Called from onMapReady and on every overlay close; it adds pins without removing any, so
     * callers clear activeMarkers first, as toggleOverlay does.
     */
    private void createMarkers() {

        // Example: areas A (showOnMap true) and B (false) give ids [A], so only events whose
        // areaId is A are mapped.
        RealmResults<Area> areas = Realm.getDefaultInstance().where(Area.class).equalTo("showOnMap", true).findAll();

        List<String> ids = new ArrayList<String>();
        for (Area area : areas) {
            ids.add(area.getId());
        }
        String[] filteredIds = new String[ids.size()];
        filteredIds = ids.toArray(filteredIds);
        // Keeps only events whose areaId belongs to an area flagged showOnMap. Realm refuses an
        // empty id list, so with no such area the query asks for a name no event is expected to have.
        RealmQuery myQuery = filteredIds.length != 0
                ? Realm.getDefaultInstance().where(Event.class).in("areaId", filteredIds)
                : Realm.getDefaultInstance().where(Event.class).equalTo("name", "NO NAME PLACEHOLDER !!");
        // Runs even before the map is ready, so mDisplayItems is refreshed either way.
        mDisplayItems = myQuery.findAll();
        Log.d("Filtering Map", "Found " + mDisplayItems.size() + " items");

        if (mMapRender != null){
            if (activeMarkers == null) activeMarkers = new ArrayList<Marker>();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean hasMarker = false;
            // One pin per event, so several events at the same venue put pins at the same
            // position.
            for (Event eachItem : mDisplayItems) {
                // An event whose venue is null or whose marker cannot be built is skipped; if
                // every one fails, hasMarker stays false.
                try {
                    Marker mrk = mMapRender.addMarker(new MarkerOptions()
                            .title(eachItem.getVenue().getName())
                            .position(new LatLng(eachItem.getVenue().getLat(), eachItem.getVenue().getLon()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));

                    activeMarkers.add(mrk);
                    // Positions gathered here are used only by the final camera fallback.
                    builder.include(mrk.getPosition());
                    hasMarker = true;

                } catch (Exception e) {
                    //this is the part where we wanna handle/ignore the bad marker
                }

            }

            CameraUpdate cameraUpdate;
            // The first stored Map row gives the default centre.
            Map center = Realm.getDefaultInstance().where(Map.class).findFirst();

            // Camera priority: the requested venue at zoom 17, then the stored Map centre at zoom
            // 10, then a fit around all markers; with no marker the camera stays where it is.
            if (specificVenue != null) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(specificVenue.getLat(), specificVenue.getLon()), 17f);

            } else if (center != null) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(center.getLat(), center.getLon()), 10f);

            } else if (!hasMarker) {
                // LatLngBounds.Builder.build throws when no point was included, so the camera is
                // left as it is.
                return;

            } else {
                LatLngBounds bounds = builder.build();
                // Fits every pin with 220 pixels of padding around the bounds.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 220);
            }
            mMapRender.animateCamera(cameraUpdate);

        } // if mRender
    }
}
