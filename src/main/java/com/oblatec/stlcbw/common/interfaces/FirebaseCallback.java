/*
 * Receives a whole batch of FireEvent objects in one array call.
 */
package com.oblatec.stlcbw.common.interfaces;

import android.support.annotation.Nullable;

import com.oblatec.stlcbw.data.firebase.FireEvent;

public interface FirebaseCallback {
    @Nullable void callback(FireEvent[] events);
}
