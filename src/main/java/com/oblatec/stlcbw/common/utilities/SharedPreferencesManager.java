/*
 * Keeps one storage folder name per install in the app's private preferences: the getter creates a
 * random UUID on the first read and saves it through the setter, so every later read returns the
 * same name until it is overwritten.
 */
package com.oblatec.stlcbw.common.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SharedPreferencesManager {
    public static void setPrefStorageFolderName(Context context, String value) {
        SharedPreferences sharedPreference = context.getSharedPreferences(
                Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the new name is stored before the getter returns it.
        sharedPreference.edit().putString(Constant.SHARED_PREFERENCES_KEY_STORAGE_FOLDER, value).commit();
    }

    public static String getPrefStorageFolderName(Context context) {

        String ret = context.getSharedPreferences(
                Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(
                Constant.SHARED_PREFERENCES_KEY_STORAGE_FOLDER, null);

        if (ret==null)
        { // no storage folder set, create one
            ret= UUID.randomUUID().toString();
            setPrefStorageFolderName(context,ret);
        }
        return ret;
    }
}
