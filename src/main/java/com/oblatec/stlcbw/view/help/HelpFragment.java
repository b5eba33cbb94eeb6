/*
 * Lists all Help records from the default Realm in a RealmRecyclerView. Tapping a row pushes
 * HelpDetailFragment with that record's id under "Help_To_Detail" onto the back stack, so Back
 * returns to the list. The Realm is opened in the constructor and closed in onDestroy. A change
 * listener is added each time onCreateView builds a view and removed in onDestroyView. The calls
 * run in the order constructor, onCreateView, onDestroyView, onDestroy, so items is only read
 * while the Realm is open.
 */
package com.oblatec.stlcbw.view.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Help;
import com.oblatec.stlcbw.view.adapters.HelpRealmAdapter;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class HelpFragment extends BaseFragment {

    /**
     * A live query result tied to realm; it must not be used after onDestroy closes it.
     */
    RealmResults<Help> items;
    Realm realm;

    public HelpFragment() {
        // The query runs once, in the constructor, on the default Realm, which stays open until
        // onDestroy. RealmResults is live, so later changes to Help records show up in the same object.
        realm = Realm.getDefaultInstance();
        items = realm.where(Help.class).findAll();
    }

    @Override
    public String getViewName() {
        return "help_view";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = getActivity().getLayoutInflater().inflate(R.layout.help_fragment, container, false);

        ((MainActivity) getActivity()).mToolbar_title.setText(" FAQS ");
        getActionBar().setTitle("");

        // The anonymous listener below captures helpAdapter, which works because the local is
        // never reassigned.
        HelpRealmAdapter helpAdapter = new HelpRealmAdapter(getContext(), items, new HelpRealmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Help help) {
                Bundle bundle = new Bundle();
                bundle.putString("Help_To_Detail", help.getId());
                Fragment newFragment = new HelpDetailFragment();
                newFragment.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.flContent, newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Adding to the back stack lets Back pop the detail fragment and rebuild this
                // list's view.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        RealmRecyclerView recyclerView = (RealmRecyclerView) rootview.findViewById(R.id.realm_recycler_view);
        recyclerView.setAdapter(helpAdapter);
        recyclerView.setVerticalScrollBarEnabled(false);

        // Any change to the Help records redraws the whole list through notifyDataSetChanged.
        RealmChangeListener realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                helpAdapter.notifyDataSetChanged();
            }
        };
        items.addChangeListener(realmChangeListener);

        return rootview;
    }

    @Override
    public void onDestroyView() {
        // The listeners hold this view's adapter; a view built again adds its own.
        items.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Comes after onDestroyView has removed the listeners, so no callback reaches a closed
        // Realm.
        realm.close();
        super.onDestroy();
    }

}
