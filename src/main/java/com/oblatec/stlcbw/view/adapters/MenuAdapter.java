/*
 * Backs a ListView menu from a list of strings. Every row except the last is a title cell, and the
 * last position is drawn as a footer layout. The first row can show an unread badge whose number
 * is set through setBadgeNumber, which refreshes the list. Tapping the footer records a
 * social_click event through Common.trackEvent and opens a web page with a view intent.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Common;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mDataSource;
    /**
     * Zero hides the badge. Any other value, negative included, is shown on row 0.
     */
    private int badgeNumber;

    public MenuAdapter(Context context, ArrayList<String> items) {
        mContext = context;
        mDataSource = items;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        int xml_type;
        // The last position always gets the footer, so the string at that index is never shown.
        // With five items, rows 0 to 3 are menu cells and row 4 is the footer.
        if (position == this.getCount() - 1) {
            xml_type = R.layout.p3_footer;
        } else {
            xml_type = R.layout.menu_cell;
        }
        // convertView is ignored and a new row is inflated on each call, so no badge or divider
        // state carries over from a recycled row.
        rowView = mInflater.inflate(xml_type, parent, false);

        if (position == this.getCount() - 1) {
            LinearLayout p3_layout = (LinearLayout) rowView.findViewById(R.id.p3_layout);
            p3_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    params.putString("account_type", "examplestudio");
                    Common.trackEvent("social_click", "menu_view", params, mContext);
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://examplestudio.example/"));
                    mContext.startActivity(i);
                }
            });
        } else {
            String name = (String) getItem(position);
            TextView titleTextView = (TextView) rowView.findViewById(R.id.menu_list_cell_text);
            titleTextView.setText(name);
            TextView textViewBadge = (TextView) rowView.findViewById(R.id.unread_text);
            FrameLayout frameLayoutBadge = (FrameLayout) rowView.findViewById(R.id.unread_view);
            // The badge appears only on row 0, and only while badgeNumber is non-zero. Every other
            // cell hides it with GONE.
            if (badgeNumber != 0 && position == 0) {
                textViewBadge.setText(String.valueOf(badgeNumber));
                frameLayoutBadge.setVisibility(View.VISIBLE);
            } else {
                frameLayoutBadge.setVisibility(View.GONE);
            }
            // The row just above the footer, row 3 in the five-item example, hides its divider.
            // INVISIBLE keeps the divider's space in the layout.
            if (position == this.getCount() - 2) {
                rowView.findViewById(R.id.cell_divider).setVisibility(View.INVISIBLE);
            }
        }
        return rowView;
    }

    public void setBadgeNumber(int number) {
        // notifyDataSetChanged makes the list call getView again, so row 0 picks up the new
        // number.
        badgeNumber = number;
        notifyDataSetChanged();
    }
}
