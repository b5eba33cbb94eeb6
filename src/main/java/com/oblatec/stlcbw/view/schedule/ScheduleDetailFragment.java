/*
 * Shows one schedule event and lets the user add it to or remove it from their schedule. onCreate
 * looks the event up in Realm from the fragment arguments and sends a tracking event. onCreateView
 * then fills the toolbar, wires the add/remove toggle and loads the event's site URL into a
 * WebView. The toggle writes the added flag both to Realm, inside a transaction, and to the
 * default SharedPreferences under the event id. LocalBrowser sends http and https links to an
 * outside ACTION_VIEW activity, and after every finished page it calls injectJS, which adds the
 * removeHeader.js asset to the page as a script.
 */
package com.oblatec.stlcbw.view.schedule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.data.Event;
import com.oblatec.stlcbw.view.main.BaseFragment;
import com.oblatec.stlcbw.view.main.MainActivity;

import io.realm.Realm;

import java.io.InputStream;

public class ScheduleDetailFragment extends BaseFragment {

    /**
     * Realm-managed object, so its setters only work inside a transaction on realm, as the click
     * listener opens one.
     */
    Event event;
    // Open from onCreate to onDestroy, as long as event is read and changed.
    Realm realm;
    @Override public String getViewName() { return "schedule_detail_view"; }

    ImageButton add_button;
    private WebView webView;


    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String id = args.getString("Schedule_To_Detail");
        // Read only when the exact-id key is absent; the lookup then takes the first event whose
        // id starts with this value.
        String partial_id = args.getString("MainAcitivity_To_Detail");
        realm = Realm.getDefaultInstance();
        // An exact id from the schedule list wins; with neither key set, event stays null and the
        // name lookup below throws.
        if(id != null) {
            event = realm.where(Event.class).equalTo("id", id).findFirst();
        }else{
            event = realm.where(Event.class).beginsWith("id", partial_id).findFirst();
        }

        Bundle params = new Bundle();
        params.putString("name", event.getName());
        Common.trackEvent("event_detail", getViewName(), params, this.getContext());
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.schedule_detail_fragment, container, false);
        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.stlcbw_back_btn);
        ((MainActivity) getActivity()).mToolbar_title.setText(" Event Detail ");
        getActionBar().setTitle("");

        final LinearLayout addToScheduleLayout = (LinearLayout)rootView.findViewById(R.id.add_to_schedule_layout);
        final ImageView addToScheduleImage = (ImageView) rootView.findViewById(R.id.add_to_schedule_image);
        final TextView addToScheduleText = (TextView) rootView.findViewById(R.id.add_to_schedule_text);
        // Only the added state is set here; the other state is whatever the layout declares.
        if (event.isAdded()){
            addToScheduleImage.setImageResource(R.drawable.icon_event_added);
            addToScheduleText.setText("Added To Schedule");
        }
        addToScheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the event in the itinerary, both in Realm and in the shared preferences.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Both branches change event, so one transaction covers them and is committed
                // after the if/else.
                realm.beginTransaction();
                if(event.isAdded()){
                    event.setAdded(false);
                    editor.putBoolean(event.getId(), false);
                    // commit writes synchronously, so the preference matches Realm before the
                    // transaction ends.
                    editor.commit();
                    addToScheduleImage.setImageResource(R.drawable.icon_event_add);
                    addToScheduleText.setText("Add To Schedule");
                }else{
                    event.setAdded(true);
                    editor.putBoolean(event.getId(), true);
                    editor.commit();
                    addToScheduleImage.setImageResource(R.drawable.icon_event_added);
                    addToScheduleText.setText("Added To Schedule");

                    // Tracking is sent only when adding, not when removing.
                    Bundle params = new Bundle();
                    params.putString("name", event.getName());
                    Common.trackEvent("event_add", getViewName(), params, getContext());
                }
                realm.commitTransaction();
            }
        });

        WebView browser = (WebView)rootView.findViewById(R.id.web_content);
        // LocalBrowser keeps non-http(s) loads in this view and injects the script after each
        // page.
        browser.setWebViewClient(new ScheduleDetailFragment.LocalBrowser());
        browser.getSettings().setLoadsImagesAutomatically(true);
        // Needed for the javascript: URL that injectJS loads to run.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setBackgroundColor(getResources().getColor(R.color.white));
        browser.loadUrl(event.getSiteUrl());

        return rootView;
    }

    @Override public void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    private void injectJS(WebView view) {
        try {
            InputStream inputStream = getActivity().getAssets().open("removeHeader.js");

            // The whole asset is read into one buffer sized by available().
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps the base64 text on one line, so it fits inside the single-quoted
            // JavaScript string below.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);

            // The page decodes the text with atob and appends it to head as an inline script, so
            // the asset runs in the page's context.
            view.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()");
        } catch (Exception e) {
            // Any failure, such as a missing asset, is only printed; the page stays as loaded.
            e.printStackTrace();
        }
    }

    private class LocalBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled the URL and it should not load it;
            // false lets it load in place.
            boolean overrideUrl = false;

            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                overrideUrl = true;
            } else {
                overrideUrl = false;
            }

            return overrideUrl;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every page that finishes, so each page that loads here gets the script.
            injectJS(view);

            super.onPageFinished(view, url);
        }
    }


}
