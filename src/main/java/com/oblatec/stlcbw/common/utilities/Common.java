/*
 * Static helpers the screens call: they set a date to the first or last millisecond of its day in
 * the default zone, switch that zone along with the shared date formats, read and write strings in
 * the default shared preferences, log analytics events, show a one-button dialog, turn link spans
 * into listener callbacks, check whether a package is installed and list the device's image paths.
 * The class keeps no state of its own, but setTimeZone changes process-wide state that startOfDay
 * and endOfDay then depend on.
 */
package com.oblatec.stlcbw.common.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblatec.stlcbw.R;
import com.oblatec.stlcbw.common.camera.ImageData;
import com.oblatec.stlcbw.common.interfaces.SpannableTextClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: day bounds, preferences, analytics, dialogs, links and the
 * device's images.
 */
public class Common {

    /**
     * Keeps the calendar day of date and sets its time to 00:00:00.000, so 15:42 on a given day
     * becomes midnight at the start of that same day.
     */
    public static Date startOfDay(Date date) {
        return timeOfDay(date, 0, 0, 0, 0);
    }

    /**
     * Sets the time to 23:59:59.999, so an inclusive range from startOfDay to endOfDay covers
     * every millisecond of the day.
     */
    public static Date endOfDay(Date date) {
        return timeOfDay(date, 23, 59, 59, 999);
    }

    private static Date timeOfDay(Date date, int hour, int minute, int second, int millisecond) {
        // Calendar.getInstance takes the default zone at call time, so the day bounds follow
        // whatever setTimeZone last set. Year, month and day come from date and only the time
        // fields are overwritten.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /**
     * The shared formats in Constant were made with the zone at class load, so each is set too.
     */
    public static void setTimeZone(String timeZoneId) {
        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad id moves
        // everything to GMT without any error.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        // The default zone applies to the whole process, including every later
        // Calendar.getInstance call in timeOfDay.
        TimeZone.setDefault(timeZone);
        SimpleDateFormat[] formats = {Constant.defaultDateFormat, Constant.longDateFormat, Constant.dateFormat,
                Constant.dateFormatWithoutYear, Constant.timeFormat12Hours, Constant.monthFormat, Constant.dayFormat,
                Constant.timeFormat12HoursOnlyDigits, Constant.timeFormat12HoursOnlyPeriod};
        for (SimpleDateFormat format : formats) {
            format.setTimeZone(timeZone);
        }
    }

    /**
     * A null value removes the key, so getData returns its default again.
     */
    public static void saveData(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes to disk before it returns and blocks the calling thread while doing so.
        editor.commit();
    }

    public static String getData(Context context, String key, String defaultValue) {
        // Returns defaultValue when the key is absent; a key stored with a non-string type makes
        // getString throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void trackEvent(String event, String screenName, Bundle params, Context context) {
        // The key is written into the caller's bundle, so params must not be null, a screen_name
        // already in it is overwritten, and the bundle keeps the key afterwards.
        params.putString("screen_name", screenName);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    /**
     * One-button dialog. The button reads "OK" when no text is given; it runs the listener, if any,
     * and closes the dialog.
     */
    public static void showCustomDialogOkButton(Context context, String message, String buttonText, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        Button button = (Button) dialog.findViewById(R.id.dialog_button);
        button.setText(buttonText != null ? buttonText : "OK");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The dialog closes after the listener runs, and it also closes when no listener
                // was given.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Replaces each URL span with a clickable span that draws no underline and hands its URL to
     * the listener.
     */
    public static Spannable stripUnderlinesWithClickableSpan(final SpannableTextClickListener listener, Spannable text) {
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            // Start and end are read before removeSpan, because a span that has been removed
            // reports -1 for both.
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget, url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Only the underline is turned off; the super call has already applied the
                    // link colour.
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static boolean twitterInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, Constant.TWITTER_PACKAGE_NAME);
    }

    public static boolean facebookAppInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, Constant.FACEBOOK_PACKAGE_NAME);
    }

    public static boolean instagramAppInstalledOnDevice(Context context) {
        return appInstalledOnDevice(context, Constant.INSTAGRAM_PACKAGE_NAME);
    }

    /**
     * With flags 0, getPackageInfo throws NameNotFoundException for a package that is not
     * installed, and that exception is the not-installed answer.
     */
    private static boolean appInstalledOnDevice(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The device's images, newest first.
     */
    public static ArrayList<ImageData> getCameraImagePaths(Context context) {
        ArrayList<ImageData> images = new ArrayList<>();
        // DATA is the file-path column, and sorting by DATE_ADDED descending puts the newest
        // images first. When the query returns null, the method returns an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column requested; a row whose path is null gives an
                // ImageData with a null path.
                images.add(new ImageData(cursor.getString(0)));
            }
            cursor.close();
        }
        return images;
    }
}
