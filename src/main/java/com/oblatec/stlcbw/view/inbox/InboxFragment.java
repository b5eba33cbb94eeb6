/*
 * Shows sent push and inbox messages from Realm in a Realm-backed list. onCreateView runs the
 * query, binds the adapter and saves the item count as seen, then asks the activity to update its
 * news badge. Between onResume and onPause a local broadcast reruns the query and saves the count
 * again. The receiver uses the adapter made in onCreateView, which runs before onResume.
 */
package com.oblatec.stlcbw.view.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.data.Message;
import com.oblatec.stlcbw.view.adapters.InboxRealmAdapter;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Breaking News: the push and inbox messages already sent, newest first. Opening it marks them
 * seen, and the inbox refresh broadcast of a push queries them again.
 */
public class InboxFragment extends BaseFragment {

    InboxRealmAdapter adapter;

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The query is rebuilt instead of reused because its time cutoff is fixed when it
            // runs, so messages whose send time has passed since then only appear in a new query.
            adapter.updateRealmResults(sentMessages());
            markSeen();
        }
    };

    public InboxFragment() {
    }

    @Override
    public String getViewName() {
        return "inbox_view";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.inbox_fragment, container, false);
        ((MainActivity) getActivity()).mToolbar_title.setText(" Breaking News ");
        getActionBar().setTitle("");

        // A new adapter is made for each new view, which replaces the one the receiver refreshes.
        adapter = new InboxRealmAdapter(getContext(), sentMessages(), null);
        RealmRecyclerView recyclerView = (RealmRecyclerView) rootView.findViewById(R.id.realm_recycler_view);
        recyclerView.setAdapter(adapter);
        // markSeen reads the adapter's count, so it has to come after the adapter is created.
        markSeen();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so no broadcast reaches a paused fragment.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter(Constant.INBOX_REFRESH_BROADCAST));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    private RealmResults<Message> sentMessages() {
        // sendAt is compared in seconds since the epoch, so milliseconds are divided by 1000.
        // lessThan leaves out a message whose sendAt equals the current second.
        long time = System.currentTimeMillis() / 1000;
        String[] kinds = {"push", "inbox"};
        return Realm.getDefaultInstance().where(Message.class)
                .in("kind", kinds)
                .lessThan("sendAt", time)
                .findAllSorted("sendAt", Sort.DESCENDING);
    }

    private void markSeen() {
        // commit finishes the write before updateNewsBadge is called.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putInt(Constant.SHAREDPREF_NEWS_COUNT, adapter.getItemCount()).commit();
        ((MainActivity) getActivity()).updateNewsBadge();
    }
}
