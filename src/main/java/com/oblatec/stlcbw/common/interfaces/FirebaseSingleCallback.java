/*
 * Receives one FireEvent per call, unlike the array-based FirebaseCallback.
 */
package com.oblatec.stlcbw.common.interfaces;

import com.oblatec.stlcbw.data.firebase.FireEvent;

public interface FirebaseSingleCallback {
    void callback(FireEvent event);
}
