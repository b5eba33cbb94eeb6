/*
 * Keeps the app user's identity (anonymous id, auth token, fb token and username) and stores it
 * through Common under four fixed keys. current rebuilds a User from those keys, save writes them
 * back, and logout overwrites each with null. anonymous sends this user in a POST request to the
 * anonymous endpoint; on success the returned token fields are copied in and saved before the
 * caller's callback runs. Callers that need a token should call anonymous first and wait for its
 * callback.
 */
package com.oblatec.stlcbw.data;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblatec.stlcbw.common.interfaces.Callback;
import com.oblatec.stlcbw.common.utilities.Common;
import com.oblatec.stlcbw.common.utilities.Constant;
import com.oblatec.stlcbw.networking.AuthResponse;
import com.oblatec.stlcbw.networking.GsonRequest;
import com.oblatec.stlcbw.networking.VolleyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Data;

@Data
public class User {
    private String anonymousId;
    private String token;
    private String fbToken;
    private String username;


    public void save(Context context) {
        Common.saveData(context, "USER_ID", anonymousId);
        Common.saveData(context, "USER_TOKEN", token);
        Common.saveData(context, "USER_FB_TOKEN", fbToken);
        Common.saveData(context, "USER_USER_NAME", username);
    }

    public void logout(Context context) {
        Common.saveData(context, "USER_ID", null);
        Common.saveData(context, "USER_TOKEN", null);
        Common.saveData(context, "USER_FB_TOKEN", null);
        Common.saveData(context, "USER_USER_NAME", null);
    }

    /**
     * A fresh random UUID is passed as the default id, and nothing is written here, so that id is
     * only kept once save is called. The returned user is null only when getData yields null for
     * the id.
     */
    public static User current(Context context) {
        String anonymousId = Common.getData(context, "USER_ID", UUID.randomUUID().toString());
        String token = Common.getData(context, "USER_TOKEN", "");
        String fbToken = Common.getData(context, "USER_FB_TOKEN", "");
        String username = Common.getData(context, "USER_USER_NAME", "");

        User user = null;

        if (anonymousId != null) {
            user = new User();
            user.setAnonymousId(anonymousId);
            user.setToken(token);
            user.setFbToken(fbToken);
            user.setUsername(username);
        }

        return user;
    }

    /**
     * The empty-string default from current counts as logged out, so a user with a stored id but
     * no token gives false.
     */
    public Boolean loggedIn() {
        return (this.token != null && !this.token.isEmpty());
    }

    public void anonymous(final Context context, final Callback callback) {
        String url;

        url = Constant.ANONYMOUS_URL;

        Map<String, String> defaultHeaders = new HashMap<>();
        defaultHeaders.put("Accept", "application/vnd.p3.v1+json");
        defaultHeaders.put("Content-Type", "application/json");

        // The user itself is handed to GsonRequest along with the custom Accept and Content-Type
        // headers.
        GsonRequest gsonObjRequest = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, this,
                new Response.Listener<AuthResponse>() {
                    @Override
                    public void onResponse(AuthResponse response) {
                        setToken(response.getToken());
                        setFbToken(response.getFbToken());
                        setUsername(response.getUsername());
                        // Saving before the callback lets code in the callback read the new token
                        // back through current.
                        save(context);
                        callback.callback();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is saved, and the callback goes on without a token.
                        Log.e("SAVE", "error");
                        callback.callback();
                    }
                }, defaultHeaders);

        VolleyHelper.getInstance(context).addToRequestQueue(gsonObjRequest);
    }
}
