/*
 * Lists every Ticket record from the default Realm and opens a ticket's url when its row is
 * tapped. The Realm and results live as long as the fragment object. Each onCreateView creates a
 * TicketRealmAdapter and a change listener that redraws it. onDestroyView removes the listeners,
 * and onDestroy closes the Realm. Building the view also puts a back icon on the host's toolbar.
 */
package com.oblatec.stlcbw.view.ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Ticket;
import com.oblatec.stlcbw.view.adapters.TicketRealmAdapter;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class TicketFragment extends BaseFragment {


    // Open until onDestroy, as long as items is read.
    Realm realm = Realm.getDefaultInstance();

    /**
     * Unfiltered and unsorted, so all Ticket rows show in stored order and later writes show up in
     * these results.
     */
    RealmResults<Ticket> items = realm.where(Ticket.class).findAll();

    @Override
    public String getViewName() {
        return "ticket_view";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.ticket_fragment, container, false);

        // setup toolbar navigation back button
        ((MainActivity)getActivity()).mToolbar.setNavigationIcon(R.drawable.stlcbw_back_btn);


        final TicketRealmAdapter ticketRealmAdapter = new TicketRealmAdapter(
                getContext(),
                items,
                new TicketRealmAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Ticket item) {
                        // The url is parsed as stored, with no empty check; startActivity throws
                        // ActivityNotFoundException if no app can view it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                        getContext().startActivity(intent);
                    }
                }
        );

        RealmRecyclerView realmRecyclerView = (RealmRecyclerView) rootView.findViewById(R.id.realm_recycler_view);
        realmRecyclerView.setAdapter(ticketRealmAdapter);
        // Only the scroll bar is hidden; scrolling still works.
        realmRecyclerView.setVerticalScrollBarEnabled(false);

        RealmChangeListener listener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                // A change gives no row detail, so the full list is redrawn.
                ticketRealmAdapter.notifyDataSetChanged();
            }
        };
        // Paired with removeAllChangeListeners in onDestroyView, so each built view has one live
        // listener.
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
