/*
 * Lists Ticket records by name in a RecyclerView, inflating ticket_cell for each row and passing
 * the tapped Ticket to the listener given at construction.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Ticket;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public final class TicketRealmAdapter extends RealmBasedRecyclerViewAdapter<Ticket, TicketRealmAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(Ticket item);
    }

    public static class ViewHolder extends RealmViewHolder {
        public TextView nameTextView;

        public ViewHolder(RelativeLayout container) {
            super(container);
            // Only the name view is cached; the layout root must be a RelativeLayout because
            // onCreateRealmViewHolder casts it to one.
            this.nameTextView = (TextView) container.findViewById(R.id.name_text_view);
        }
    }

    private final OnItemClickListener listener;
    /**
     * Kept from the constructor and used only to get the LayoutInflater when rows are created.
     */
    private Context mContext;

    public TicketRealmAdapter(Context context,
                              RealmResults<Ticket> realmResults,
                              OnItemClickListener listener) {
        // Passes the same pair of true flags to the Realm base adapter as the brewer and tier
        // adapters.
        super(context, realmResults, true, true);
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.ticket_cell, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder viewHolder, final int position) {
        // Looked up from the results at bind time; the listener is replaced on every bind, so a
        // recycled row reports the ticket it currently shows.
        final Ticket item = realmResults.get(position);
        viewHolder.nameTextView.setText(item.getName());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }
}
