package com.oblatec.stlcbw.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.oblatec.stlcbw.common.utilities.WordUtils;
import com.oblatec.stlcbw.view.camera.CameraFragment;
import com.oblatec.stlcbw.view.help.HelpDetailFragment;
import com.oblatec.stlcbw.view.help.HelpFragment;
import com.oblatec.stlcbw.view.inbox.InboxFragment;
import com.oblatec.stlcbw.view.main.MainActivity;
import com.oblatec.stlcbw.view.map.MapFragment;
import com.oblatec.stlcbw.view.schedule.ScheduleDetailFragment;
import com.oblatec.stlcbw.view.schedule.ScheduleFragment;
import com.oblatec.stlcbw.view.sponsor.SponsorFragment;

/**
 * *_*_*_*_*_**_*_*_*
 * SUMMARY
 * *_*_*_*_*_**_*_*_*
 * Handles intents for deep links from URI.
 * */

public class DummyActivity extends Activity {

    /**
     * Detail patterns add a regex-style segment of one letter or digit followed by anything; list
     * patterns are bare prefixes. How a pattern is applied is up to WordUtils.IsMatch.
     */
    private static final String EVENTS_VIEW = "stlcbw://event", EVENT_VIEW = "stlcbw://event/[a-zA-Z0-9].*",
            INBOX_VIEW = "stlcbw://inbox", CAMERA_VIEW = "stlcbw://camera", SPONSOR_VIEW = "stlcbw://sponsor",
            HELPS_VIEW = "stlcbw://help", HELP_VIEW = "stlcbw://help/[a-zA-Z0-9].*", MAP_VIEW = "stlcbw://map";

    private String uriString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("TEST01", String.valueOf(getIntent().getData()));
        Log.d("TEST02",getIntent().getScheme());

        // String.valueOf turns an intent with no data into the text "null" instead of throwing
        // here.
        uriString = String.valueOf(getIntent().getData());

        if (WordUtils.IsMatch(uriString, INBOX_VIEW)){
            // The target is handed over through a static field rather than an intent extra, so it
            // has to be set before startActivity.
            MainActivity.loadClass = InboxFragment.class;
            Intent intent = new Intent(DummyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        if (WordUtils.IsMatch(uriString, EVENT_VIEW)){
            MainActivity.loadID = uriString.substring(uriString.length() -12);
            MainActivity.loadClass = ScheduleDetailFragment.class;
            Intent intent = new Intent(DummyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        if (WordUtils.IsMatch(uriString, EVENTS_VIEW)){
            MainActivity.loadClass = ScheduleFragment.class;
            Intent intent = new Intent(DummyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        if (WordUtils.IsMatch(uriString, MAP_VIEW)){
            MainActivity.loadClass = MapFragment.class;
            Intent intent = new Intent(DummyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        if (WordUtils.IsMatch(uriString, HELPS_VIEW)){
            MainActivity.loadClass = HelpFragment.class;
            Intent intent = new Intent(DummyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        if (WordUtils.IsMatch(uriString, HELP_VIEW)){
            MainActivity.loadClass = HelpDetailFragment.class;
            // Same 12-character tail as the event route, taken here from a help link.
            MainActivity.loadID = uriString.substring(uriString.length() -12);
            Intent intent = new Intent(DummyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        if (WordUtils.IsMatch(uriString, CAMERA_VIEW)) {
            MainActivity.loadClass = CameraFragment.class;
            Intent intent = new Intent(DummyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        if (WordUtils.IsMatch(uriString, SPONSOR_VIEW)) {
            MainActivity.loadClass = SponsorFragment.class;
            Intent intent = new Intent(DummyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        // A link that matches no route leaves no blank screen behind either.
        finish();
    }

}
