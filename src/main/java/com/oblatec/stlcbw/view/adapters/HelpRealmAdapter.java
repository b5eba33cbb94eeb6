/*
 * Shows Help entries from Realm results as a list of question rows. Each row comes from the
 * help_cell layout, and a ViewHolder caches its text and background views. Binding puts the
 * question text on the row, paints it white, and wires a tap to pass that row's Help to the
 * OnItemClickListener given at construction.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Help;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public final class HelpRealmAdapter extends RealmBasedRecyclerViewAdapter<Help, HelpRealmAdapter.ViewHolder> {

    private final OnItemClickListener listener;

    public static class ViewHolder extends RealmViewHolder {
        public TextView helpTextView;
        public RelativeLayout backView;

        public ViewHolder(FrameLayout container) {
            super(container);
            this.helpTextView = (TextView) container.findViewById(R.id.help_text_view);
            this.backView = (RelativeLayout) container.findViewById(R.id.help_back);
        }
    }

    private Context mContext;

    public HelpRealmAdapter(Context context, RealmResults<Help> realmResults, OnItemClickListener listener) {
        // The base adapter keeps realmResults, which onBindRealmViewHolder reads; the two true
        // flags are passed to it unchanged.
        super(context, realmResults, true, true);
        this.listener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing attachToRoot false lets the RecyclerView add the row itself. The cast in
        // ViewHolder requires the root of help_cell to be a FrameLayout.
        View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.help_cell, viewGroup, false);

        ViewHolder vh = new ViewHolder((FrameLayout) v);
        return vh;
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder viewHolder, int position) {
        final Help help;
        // With empty results, a new Help object with fixed question and answer text is built and
        // bound, so realmResults.get is not reached on an empty list.
        if (realmResults.size() == 0) {
            help = new Help();
            help.setAnswer("Fusce eget nulla eu diam vehicula laoreet. Sed ornare lorem iaculis ullamcorper finibus. Cras orci magna, dictum vel sodales eu, euismod ut nibh. Cras dignissim commodo quis interdum.\nFusce eget nulla eu diam vehicula laoreet. Sed ornare lorem iaculis ullamcorper finibus. Cras orci magna, dictum vel sodales eu, euismod ut nibh. Cras dignissim commodo inline link here.");
            help.setQuestion("Question here about all sorts of information regarding parking, tickets and events?");
        } else {
            help = realmResults.get(position);
        }

        viewHolder.helpTextView.setText(help.getQuestion());
        // The listener captures the Help chosen above, so a tap reports the row as it was bound,
        // including the built Help when results are empty.
        viewHolder.itemView.setOnClickListener (new View.OnClickListener() {
            public void onClick (View v) {
                listener.onItemClick(help);
            }
        });
        // The background is set on every bind, so a reused holder always ends up white.
        viewHolder.backView.setBackgroundResource(R.color.white);
    }

    public interface OnItemClickListener {
        void onItemClick(Help item);
    }
}
