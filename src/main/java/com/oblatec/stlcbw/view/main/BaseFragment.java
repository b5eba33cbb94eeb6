/*
 * Gives each screen the hosting activity's support action bar, and sends a screenview analytics
 * event named by the subclass's getViewName every time the fragment resumes.
 */
package com.oblatec.stlcbw.view.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Every screen's base: gives the activity's action bar and logs a screenview on resume.
 */
public abstract class BaseFragment extends Fragment {

    public abstract String getViewName();

    public ActionBar getActionBar() {
        // The cast requires an AppCompatActivity host, and the result is null when the theme
        // provides no action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        // Uses the same screen_name key that Common.trackEvent adds.
        params.putString("screen_name", getViewName());
        FirebaseAnalytics.getInstance(getContext()).logEvent("screenview", params);
    }
}
