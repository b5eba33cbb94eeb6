/*
 * Lists Area records from Realm results as checkbox rows for choosing which areas show on a map.
 * Each row shows the area name, with its checkbox set from getShowOnMap. A row tap calls
 * toggleSelected with the stored context and then redraws the whole list.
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
import com.oblatec.stlcbw.data.Area;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public final class MapRealmAdapter
        extends RealmBasedRecyclerViewAdapter<Area, MapRealmAdapter.ViewHolder> {

    private final OnItemClickListener listener;

    /**
     * This context is package-private. getContext reads it to inflate rows, and it is passed to
     * toggleSelected on taps.
     */
    Context mContext;

    public Context getContext() {
        return mContext;
    }

    public static class ViewHolder extends RealmViewHolder {
        public TextView mLabelView;
        public CheckBox mCheckBox;

        public ViewHolder(LinearLayout container) {
            super(container);
            this.mLabelView = (TextView) container.findViewById(R.id.fo_label_txt);
            this.mCheckBox = (CheckBox) container.findViewById(R.id.map_checkbox);
        }
    }

    public MapRealmAdapter(Context context, RealmResults<Area> realmResults,
                                           OnItemClickListener listener) {
        super(context, realmResults, true, true);
        this.listener = listener;
        mContext = context;
    }

    @Override
    public MapRealmAdapter.ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.filter_overlay_cell, viewGroup, false);
        // The cast requires the root of filter_overlay_cell to be a LinearLayout, unlike the
        // FrameLayout roots the other adapters expect.
        ViewHolder vh = new ViewHolder((LinearLayout) v);
        return vh;
    }

    @Override
    public void onBindRealmViewHolder(final ViewHolder viewHolder, final int position) {
        final Area item = realmResults.get(position);
        viewHolder.mLabelView.setText(item.getName());
        viewHolder.mCheckBox.setChecked(item.getShowOnMap());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // toggleSelected makes the change using the context. notifyDataSetChanged then
                // rebinds the rows, which sets each checkbox again from getShowOnMap.
                item.toggleSelected(mContext);
                notifyDataSetChanged();
                viewHolder.mCheckBox.setChecked(!item.getShowOnMap());

            }
        });
    }

    @Override
    public int getItemCount() {
        return realmResults.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Area item);
    }
}
