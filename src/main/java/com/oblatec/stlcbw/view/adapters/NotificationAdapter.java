/*
 * Shows NotificationRow entries, each with upper-cased text and an on/off switch. The chosen row
 * ids are kept in shared preferences as one comma-joined string under SettingsNotifications.
 * getView sets each switch and its text opacity from NotificationUtility.checkInitial. A switch
 * change reads the stored string, adds or removes the row's id, and writes it back with commit.
 * Full opacity marks an enabled row and half opacity a disabled one.
 */
package com.oblatec.stlcbw.view.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.common.utilities.NotificationUtility;
import com.oblatec.stlcbw.data.NotificationRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class NotificationAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<NotificationRow> mDataSource;

    public NotificationAdapter(Context context, ArrayList<NotificationRow> items) {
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
        // A new row is inflated on every call and convertView is ignored, so each row gets a fresh
        // switch and listener.
        View rowView = mInflater.inflate(R.layout.notification_cell, parent, false);

        final NotificationRow row = (NotificationRow) getItem(position);

        final TextView textView = (TextView) rowView.findViewById(R.id.text_view);
        textView.setText(row.getText().toUpperCase());

        SwitchButton aSwitch = (SwitchButton) rowView.findViewById(R.id.check);
        // The listener is attached before the setChecked call below, so the initial state is set
        // with it already in place.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences pref = mContext.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                String notificationArray = pref.getString("SettingsNotifications", "");

                // Splitting an empty stored string gives one empty element. Adding id 7 to nothing
                // therefore saves ",7", and later splits carry that empty entry along.
                String[] split = notificationArray.split(",");
                ArrayList<String> addList = new ArrayList<>(Arrays.asList(split));

                // An id is added only when the switch turns on and checkInitial does not already
                // report it. Turning it off removes every copy of the id.
                if (isChecked && !NotificationUtility.checkInitial(row.getId(), mContext)) {
                    // Toggled on, show text fully opaque
                    textView.setAlpha(1.0f);

                    // Add to notification settings array
                    addList.add(row.getId());

                } else if (!isChecked) {
                    // Toggled off, dim the text
                    textView.setAlpha(0.5f);

                    // Remove from notification settings array
                    addList.removeAll(Collections.singleton(row.getId()));

                }

                editor.putString("SettingsNotifications", TextUtils.join(",", addList));
                // commit writes the preferences synchronously before returning.
                editor.commit();
            }
        });

        // If setChecked changes the switch state and notifies the listener, nothing extra is
        // stored. With isOn true, checkInitial already reports the id, so it is not added again.
        // With isOn false, any copies of the id are removed.
        boolean isOn = NotificationUtility.checkInitial(row.getId(), mContext);
        if (isOn) {
            textView.setAlpha(1.0f);
            aSwitch.setChecked(true);
        } else {
            textView.setAlpha(0.5f);
            aSwitch.setChecked(false);
        }

        return rowView;
    }
}
