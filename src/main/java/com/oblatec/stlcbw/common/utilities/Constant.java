/*
 * Holds app-wide values shared by the other classes: the preferences file name and keys, camera
 * rotation degrees and size keys, social-app package names, map-pin extra keys, thumbnail size,
 * the inbox-refresh broadcast action, service addresses, the event time zone and a set of shared
 * date formatters.
 */
package com.oblatec.stlcbw.common.utilities;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constant {

    public static final String SHARED_PREFERENCES_KEY_STORAGE_FOLDER = "com.oblatec.stlcbw.StorageFolderName";
    public static final String CAMERA_CAPTURE_TEMP_IMAGE_NAME = "temp.jpg";

    /**
     * Name of the private preferences file that NotificationUtility and SharedPreferencesManager
     * both open, so renaming it leaves earlier saved values behind in the old file.
     */
    public static final String SHARED_PREFERENCES = "com.oblatec.stlcbw.sharedPreferencesCreativeCamera";

    public static final int CAMERA_ORIENTATION = 90;
    public static final int BACK_CAMERA_ROTATION = 90;
    public static final int FRONT_CAMERA_ROTATION = 270;

    public static final String CAMERA_WIDTH_KEY = "camera_width";
    public static final String CAMERA_HEIGHT_KEY = "camera_height";
    public static final String CAMERA_PREVIEW_HEIGHT_KEY = "camera_preview_height";

    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    public static final String MAP_PIN_ID = "MAP_PIN_ID";
    public static final String MAP_PIN_TITLE = "MAP_PIN_TITLE";

    public static final int THUMBNAIL_IMAGE_WIDTH = 100;
    public static final int THUMBNAIL_IMAGE_HEIGHT = 100;

    public static final String SHAREDPREF_NEWS_COUNT = "NEWS_COUNT";


    /**
     * Action of the local broadcast that NotificationUtility.refreshInbox sends after each
     * received push; only receivers registered for this exact string with the local broadcast
     * manager get it.
     */
    public static final String INBOX_REFRESH_BROADCAST = "com.oblatec.stlcbw.inboxrefresh";

    /**
     * Not final, unlike the keys above, so it can be reassigned at runtime.
     */
    public static String TIME_ZONE = "America/Chicago";

    /**
     * Event service addresses; runs and tests point them at a local stand-in.
     */
    public static String API_URL = "https://api.eventservice.example/";
    public static String ANONYMOUS_URL = "https://stlcbw2018.festivalengine.co/anonymous";


    // Date Formats

    public static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The formats from here on pin Locale.ENGLISH, so month and weekday names and the AM/PM marker
     * stay English whatever the device language; defaultDateFormat above uses the device locale
     * and a 24-hour clock.
     */
    public static SimpleDateFormat longDateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH);

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);

    public static SimpleDateFormat dateFormatWithoutYear = new SimpleDateFormat("MMM d", Locale.ENGLISH);

    public static SimpleDateFormat timeFormat12Hours = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

    public static SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);

    public static SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.ENGLISH);

    /**
     * These two split timeFormat12Hours in parts: 13:05 prints as "1:05" here and "PM" below, so
     * the time and its period can be shown apart.
     */
    public static SimpleDateFormat timeFormat12HoursOnlyDigits = new SimpleDateFormat("h:mm", Locale.ENGLISH);
 public static SimpleDateFormat timeFormat12HoursOnlyPeriod = new SimpleDateFormat("a", Locale.ENGLISH);
}
