/*
 * Lets the user choose notification sessions and turns the choice into push tags. Each of the
 * three buttons reads the comma-separated "SettingsNotifications" list from shared preferences. It
 * adds the user's tag and its own session tag if they are absent, saves the list and leaves
 * through onBackPressed. Leaving by back or by any options item edits the push tags, removing the
 * ids from NotificationUtility.allIds and adding those from userIds. The first visit seeds the
 * stored list with the user's tag.
 */
package com.oblatec.stlcbw.view.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.common.utilities.NotificationUtility;
import com.oblatec.stlcbw.data.User;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_activity);

        Button session_1_btn = (Button) findViewById(R.id.session_1_btn);
        session_1_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the preferences
                SharedPreferences pref = getApplicationContext().getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                // An empty stored string splits to one empty entry. Example: "" becomes [""], and
                // after the adds it is saved as ",stlcbw…,cherrySessionOne".
                String[] id_list_items = pref.getString("SettingsNotifications", "").split(",");

                ArrayList<String> id_list = new ArrayList<>(Arrays.asList(id_list_items));

                // Add to user preferences
                User user = User.current(getApplicationContext());
                // Example: anonymous id "a-b-c" gives the tag "stlcbwabc".
                String id = user.getAnonymousId();
                // Dashes are stripped from the anonymous id before it becomes a tag; a tag already
                // in the list is not added again.
                if (!id_list.contains("stlcbw" + id.replace("-", ""))) id_list.add("stlcbw" + id.replace("-", ""));
                // Earlier session tags are never removed here, so choosing session one and later
                // session two keeps both tags in the list.
                if (!id_list.contains("cherrySessionOne")) id_list.add("cherrySessionOne");

                editor.putString("SettingsNotifications", TextUtils.join(",",id_list)); // add tags
                editor.commit(); // commit changes
                // commit writes synchronously, so the list is saved before onBackPressed edits the
                // push tags.
                onBackPressed();
            }
        });

        // Same steps as the first button, adding "cherrySessionTwo".
        Button session_2_btn = (Button) findViewById(R.id.session_2_btn);
        session_2_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the preferences
                SharedPreferences pref = getApplicationContext().getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                String[] id_list_items = pref.getString("SettingsNotifications", "").split(",");

                ArrayList<String> id_list = new ArrayList<>(Arrays.asList(id_list_items));

                // Add to user preferences
                User user = User.current(getApplicationContext());
                String id = user.getAnonymousId();
                if (!id_list.contains("stlcbw" + id.replace("-", ""))) id_list.add("stlcbw" + id.replace("-", ""));
                if (!id_list.contains("cherrySessionTwo")) id_list.add("cherrySessionTwo");

                editor.putString("SettingsNotifications", TextUtils.join(",",id_list)); // add tags
                editor.commit(); // commit changes
                onBackPressed();
            }
        });

        // Same steps again, adding "cherrySessionBoth".
        Button session_1_and_2_btn = (Button) findViewById(R.id.session_1_and_2_btn);
        session_1_and_2_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the preferences
                SharedPreferences pref = getApplicationContext().getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                String[] id_list_items = pref.getString("SettingsNotifications", "").split(",");

                ArrayList<String> id_list = new ArrayList<>(Arrays.asList(id_list_items));

                // Add to user preferences
                User user = User.current(getApplicationContext());
                String id = user.getAnonymousId();
                if (!id_list.contains("stlcbw" + id.replace("-", ""))) id_list.add("stlcbw" + id.replace("-", ""));
                if (!id_list.contains("cherrySessionBoth")) id_list.add("cherrySessionBoth");

                editor.putString("SettingsNotifications", TextUtils.join(",",id_list)); // add tags
                editor.commit(); // commit changes
                onBackPressed();
            }
        });

        // On the first visit this seeds the list with the user's tag, dashes stripped as the
        // buttons add it, and records that the screen was viewed.
        SharedPreferences pref = getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);

        if(pref.getString("SettingsNotificationsViewed", "none") == "none") {
            // Add to user preferences
            User user = User.current(getApplicationContext());
            String id = user.getAnonymousId();

            SharedPreferences.Editor editor = pref.edit();
            // This flag gates the seeding, so the write below replaces any stored list with only
            // the user's tag.
            editor.putString("SettingsNotificationsViewed", "viewed");
            editor.putString("SettingsNotifications", "stlcbw" + id.replace("-", "")); // add tags
            editor.commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated here go through its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item runs this, then the activity finishes; the removal and the addition go
        // into one tag edit applied together.
        UAirship.shared().getPushManager().editTags()
        .removeTags(new HashSet<String>(Arrays.asList(NotificationUtility.allIds())))
        .addTags(new HashSet<String>(Arrays.asList(NotificationUtility.userIds(this))))
        .apply();
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same tag edit as the options path; it runs on the system back action and after each
        // session button.
        UAirship.shared().getPushManager().editTags()
        .removeTags(new HashSet<String>(Arrays.asList(NotificationUtility.allIds())))
        .addTags(new HashSet<String>(Arrays.asList(NotificationUtility.userIds(this))))
        .apply();
        super.onBackPressed();
    }
}
