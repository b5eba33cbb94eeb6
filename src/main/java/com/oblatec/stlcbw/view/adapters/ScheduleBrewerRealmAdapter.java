/*
 * Shows Brewer query results as checkbox rows in a RecyclerView. onCreateRealmViewHolder inflates
 * filter_overlay_cell into a ViewHolder that caches the label and checkbox. onBindRealmViewHolder
 * fills them from the brewer's name and getShowOnMap flag. A tap on a row calls toggleSelected on
 * that brewer with the stored context, then asks the whole list to rebind, so every row's checkbox
 * is redrawn from current data.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Brewer;
import com.oblatec.stlcbw.data.Venue;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public final class ScheduleBrewerRealmAdapter extends RealmBasedRecyclerViewAdapter<Brewer, ScheduleBrewerRealmAdapter.ViewHolder> {
    /**
     * Caches the two child views once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RealmViewHolder {
        public TextView mLabelView;
        public CheckBox mCheckBox;

        public ViewHolder(LinearLayout container) {
            super(container);
            mLabelView = (TextView) container.findViewById(R.id.fo_label_txt);
            mCheckBox = (CheckBox) container.findViewById(R.id.map_checkbox);
        }
    }

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Venue item);
    }

    /**
     * Set in the constructor and used both to get the inflater and as the argument to
     * toggleSelected.
     */
    Context mContext;

    public Context getContext() {
        return mContext;
    }

    public ScheduleBrewerRealmAdapter(
            Context context,
            RealmResults<Brewer> realmResults,
            OnItemClickListener listener) {
        super(context, realmResults, true, true);
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout v = (LinearLayout) inflater.inflate(R.layout.filter_overlay_cell,
                viewGroup, false);
        final ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder viewHolder, final int position) {
        // Each rebind replaces the row's click listener, so a tap always reaches the brewer last
        // bound to this row, even after the view has been recycled.
        final Brewer item = realmResults.get(position);
        viewHolder.mLabelView.setText(item.getName());
        viewHolder.mCheckBox.setChecked(item.getShowOnMap());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.toggleSelected(mContext);
                ScheduleBrewerRealmAdapter.this.notifyDataSetChanged();
                viewHolder.mCheckBox.setChecked(!item.getShowOnMap());
            }
        });
    }


    @Override
    public int getItemCount() {
        return realmResults.size();
    }
}
