/*
 * Lists Map records from Realm results as cards that show the map name over one of five background
 * drawables. A tapped card's Map is reported to the OnItemClickListener. Rows come from the
 * map_list_cell layout through a ViewHolder that caches the image and text views.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.Map;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public final class MapListRealmAdapter extends RealmBasedRecyclerViewAdapter<Map, MapListRealmAdapter.ViewHolder> {

    private final OnItemClickListener listener;
    /**
     * Backgrounds cycle by row position. The modulus in onBindRealmViewHolder is 5, which matches
     * this array's length, so changing the number of drawables means changing that number as well.
     */
    private int[] mapBackgrounds = new int[]{R.drawable.map_back_1, R.drawable.map_back_2, R.drawable.map_back_3, R.drawable.map_back_4, R.drawable.map_back_5};

    public static class ViewHolder extends RealmViewHolder {
        public ImageView backgroundImageView;
        public TextView nameTextView;
        public TextView aboutTextView;

        public ViewHolder(FrameLayout container) {
            super(container);
            this.backgroundImageView = (ImageView) container.findViewById(R.id.background_image_view);
            this.nameTextView = (TextView) container.findViewById(R.id.name_text_view);
            this.aboutTextView = (TextView) container.findViewById(R.id.about_text_view);
        }
    }

    private Context mContext;

    public MapListRealmAdapter(Context context, RealmResults<Map> realmResults, OnItemClickListener listener) {
        super(context, realmResults, true, true);
        this.listener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_list_cell, viewGroup, false);
        // The cast requires the root of map_list_cell to be a FrameLayout.
        ViewHolder vh = new ViewHolder((FrameLayout) v);
        return vh;
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder viewHolder, int position) {
        final Map item = realmResults.get(position);
        // For example, position 7 gives 7 % 5 = 2, so row 7 shows map_back_3, the same background
        // as row 2.
        viewHolder.backgroundImageView.setImageResource(mapBackgrounds[position % 5]);
        viewHolder.nameTextView.setText(item.getName());
        // The listener captures the Map bound to this row, so a tap reports that record and not
        // whatever the holder shows later.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(Map item);
    }
}
