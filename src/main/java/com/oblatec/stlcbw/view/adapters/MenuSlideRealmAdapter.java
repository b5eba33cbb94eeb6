/*
 * Lists MenuSlide records from Realm results as cells with a title and an upper-cased button
 * label. A tapped cell's MenuSlide is passed to the OnItemClickListener. Cells come from
 * menu_slide_cell through a ViewHolder that caches both text views.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.data.MenuSlide;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public final class MenuSlideRealmAdapter
        extends RealmBasedRecyclerViewAdapter<MenuSlide, MenuSlideRealmAdapter.ViewHolder> {

    private final OnItemClickListener listener;

    /**
     * This context is package-private and is read through getContext when rows are inflated.
     */
    Context mContext;

    public Context getContext() {
        return mContext;
    }

    public static class ViewHolder extends RealmViewHolder {
        public TextView headerTxt;
        public TextView copyTxt;

        public ViewHolder(FrameLayout container) {
            super(container);
            this.headerTxt = (TextView) container.findViewById(R.id.header_txt);
            this.copyTxt = (TextView) container.findViewById(R.id.copy_txt);
        }
    }

    public MenuSlideRealmAdapter(Context context, RealmResults<MenuSlide> realmResults,
                                           OnItemClickListener listener) {
        super(context, realmResults, true, true);
        this.listener = listener;
        mContext = context;
    }

    @Override
    public MenuSlideRealmAdapter.ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.menu_slide_cell, viewGroup, false);
        // The cast requires the root of menu_slide_cell to be a FrameLayout.
        ViewHolder vh = new ViewHolder((FrameLayout) v);
        return vh;
    }

    @Override
    public void onBindRealmViewHolder(final ViewHolder viewHolder, final int position) {
        final MenuSlide item = realmResults.get(position);
        viewHolder.headerTxt.setText(item.getTitle());
        // getButton must not return null, since toUpperCase is called on its result directly.
        viewHolder.copyTxt.setText(item.getButton().toUpperCase());
        // The listener captures the MenuSlide bound here, so a tap reports that record.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(MenuSlide item);
    }
}
