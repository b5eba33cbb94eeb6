/*
 * Shows every Tier record from the default Realm in a RealmRecyclerView and opens a sponsor's web
 * site when it is tapped. The Realm and its query results are created with the fragment object, so
 * they outlive any one view. Each onCreateView builds a new TierRealmAdapter and adds a change
 * listener that redraws it. onDestroyView removes all listeners before the view goes, and
 * onDestroy closes the Realm last, after which items must not be read.
 */
package com.oblatec.stlcbw.view.sponsor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.data.Sponsor;
import com.oblatec.stlcbw.data.Tier;
import com.oblatec.stlcbw.view.adapters.TierRealmAdapter;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class SponsorFragment extends BaseFragment {
    // Fields
    int selectedIndex = 0;
    Button eventBtn;
    Button seasonBtn;
    float ON_ALPHA = 1;
    float OFF_ALPHA = 0.5f;

    // Open until onDestroy, as long as items is read.
    Realm realm = Realm.getDefaultInstance();

    /**
     * With no filter or sort, findAll returns all Tier rows in stored order, and the results
     * follow later writes to the Realm.
     */
    RealmResults<Tier> items = realm.where(Tier.class).findAll();

    @Override
    public String getViewName() {
        // Passed as the screen name with the sponsor_click event in the click handler below.
        return "sponsor_view";
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.sponsor_fragment, container, false);
        ((MainActivity) getActivity()).mToolbar_title.setText(" Sponsors ");
        getActionBar().setTitle("");
        final TierRealmAdapter.OnItemClickListener clickListener = new TierRealmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Sponsor item) {
                // Only a non-empty siteUrl is logged and opened; an empty one makes the tap do
                // nothing.
                if (!item.getSiteUrl().isEmpty()) {
                    Bundle params = new Bundle();
                    params.putString("click_url", item.getSiteUrl());
                    // Logged before the intent starts, so the event carries the tapped URL under
                    // click_url.
                    Common.trackEvent("sponsor_click", getViewName(), params, getContext());
                    // ACTION_VIEW lets the system choose an app for the URL; if none can handle
                    // it, startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getSiteUrl()));
                    getContext().startActivity(intent);
                }
            }
        };

        // The one click handler is given for both listener arguments, so both callbacks run the
        // same code.
        final TierRealmAdapter sponsorRealmAdapter = new TierRealmAdapter(
                getContext(),
                items,
                clickListener, clickListener
        );

        RealmRecyclerView realmRecyclerView = (RealmRecyclerView) rootView.findViewById(R.id.realm_recycler_view);
        realmRecyclerView.setAdapter(sponsorRealmAdapter);

        RealmChangeListener listener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                // The listener is not told which rows changed, so the whole list is redrawn on any
                // change.
                sponsorRealmAdapter.notifyDataSetChanged();
            }
        };
        // A listener is added each time a view is built; onDestroyView clears them so the old
        // adapter is not kept.
        items.addChangeListener(listener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listeners hold this view's adapter; a view built again adds its own.
        items.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
