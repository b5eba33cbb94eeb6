/*
 * Lists Event records as schedule rows showing name, venue, weekday and a time range. Rows come
 * from schedule_cell, whose child views the ViewHolder caches. onBindRealmViewHolder fills them
 * from the event and routes a tap on the row to the listener given at construction. The result set
 * can be swapped through updateRealmResults, and updateQueued stores a new array of ids; both
 * force a full rebind through notifyDataSetChanged.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.data.Event;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

import java.text.SimpleDateFormat;

public class ScheduleRealmAdapter extends RealmBasedRecyclerViewAdapter<Event, ScheduleRealmAdapter.ViewHolder> {
    public static class ViewHolder extends RealmViewHolder {
        public TextView primaryTextView;
        public TextView secondaryTextView;
        public TextView featuredTextView;
        public TextView dateTextView;
        public TextView startTimeTextView;
        public TextView endTimeTextView;
        public View timeSeperator;
        LinearLayout left_bg;
        LinearLayout right_bg;

        public ImageView iconImageView;

        public ViewHolder(FrameLayout container) {
            super(container);
            this.primaryTextView = (TextView) container.findViewById(R.id.primary_text_view);
            this.featuredTextView = (TextView) container.findViewById(R.id.featured_text_view);
            this.secondaryTextView = (TextView) container.findViewById(R.id.secondary_text_view);
            this.dateTextView = (TextView) container.findViewById(R.id.date_text);
            this.startTimeTextView = (TextView) container.findViewById(R.id.start_time_text_view);
            this.endTimeTextView = (TextView) container.findViewById(R.id.end_time_text_view);
            this.left_bg = (LinearLayout) container.findViewById(R.id.left_bg);
            this.right_bg = (LinearLayout) container.findViewById(R.id.right_bg);
            this.timeSeperator = container.findViewById(R.id.time_seperator);
        }
    }

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Event item);
    }

    /**
     * Starts as an empty array in the constructor and is replaced as a whole by updateQueued.
     */
    private String[] queuedIds;

    Context mContext;

    public Context getContext() {
        return mContext;
    }

    public ScheduleRealmAdapter(
            Context context,
            RealmResults<Event> realmResults,
            OnItemClickListener listener) {
        // Both flags passed to the Realm base adapter are false here, unlike the other adapters in
        // this package.
        super(context, realmResults, false, false);
        this.listener = listener;
        this.queuedIds = new String[0];
        this.mContext = context;
    }

    public void updateQueued(String[] queuedIds) {
        this.queuedIds = queuedIds;
        this.notifyDataSetChanged();
    }

    @Override
    public void updateRealmResults(RealmResults<Event> queryResults) {
        // Assigns the inherited results field directly and redraws everything, so positions bound
        // afterwards index into the new query.
        this.realmResults = queryResults;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final FrameLayout v = (FrameLayout) inflater.inflate(R.layout.schedule_cell, viewGroup, false);
        final ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder viewHolder, int position) {
        final Event item = realmResults.get(position);
        // Rows are recycled, so every text and visibility this method touches is set on every
        // path; leaving one out would show values from the event previously bound to the holder.
        viewHolder.featuredTextView.setVisibility(item.getFeatured() ? View.VISIBLE : View.GONE);
        viewHolder.primaryTextView.setText(item.getName());
        String venue = item.getVenue().getName();
        // TextUtils.isEmpty is true for null as well as for an empty string, so a venue without a
        // name hides the second line instead of showing a blank one.
        if (!TextUtils.isEmpty(venue)) {
            viewHolder.secondaryTextView.setText(venue);
            viewHolder.secondaryTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.secondaryTextView.setVisibility(View.GONE);
        }

        //set the date
        if (item.getAllWeek()) {
            viewHolder.dateTextView.setText("All Week");
        } else {
            // Pattern EEEE gives the full weekday name of the start time in the default locale,
            // for example Friday.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE");
            viewHolder.dateTextView.setText(dateFormatter.format(item.getStartAt()));
        }

        // All-day events show only the ALL DAY label; the end time is cleared and hidden along
        // with its separator.
        if (item.getAllDay()) {
            viewHolder.startTimeTextView.setText("ALL DAY");
            viewHolder.endTimeTextView.setText("");
            viewHolder.timeSeperator.setVisibility(View.GONE);
            viewHolder.endTimeTextView.setVisibility(View.GONE);
        } else {
            String st = Constant.timeFormat12Hours.format(item.getStartAt()).toUpperCase();
            String et = Constant.timeFormat12Hours.format(item.getEndAt()).toUpperCase();
            // Start and end are compared after formatting, so two times that render to the same
            // text show as a single time with no separator.
            if (st.equals(et)) {
                viewHolder.startTimeTextView.setText(st);
                viewHolder.endTimeTextView.setText("");
                viewHolder.timeSeperator.setVisibility(View.GONE);
                viewHolder.endTimeTextView.setVisibility(View.GONE);
            } else {
                viewHolder.startTimeTextView.setText(st);
                viewHolder.endTimeTextView.setText(et);
                viewHolder.timeSeperator.setVisibility(View.VISIBLE);
                viewHolder.endTimeTextView.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });

        // Both background colours are reassigned on each bind, so every row ends with the same
        // primary and white pair regardless of its earlier state.
        viewHolder.left_bg.setBackgroundResource(R.color.colorPrimary);
        viewHolder.right_bg.setBackgroundResource(R.color.white);
    }
}
