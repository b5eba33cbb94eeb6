package com.oblatec.stlcbw;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.oblatec.stlcbw.common.interfaces.Callback;
import com.oblatec.stlcbw.data.User;
import com.oblatec.stlcbw.networking.Api;

import io.realm.Realm;

/**
 * Starts the data layer and Fresco, then syncs every type, getting an anonymous token first when
 * there is none.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Fresco.initialize(this);

        User user = User.current(this);
        if (user.loggedIn()) {
            Api.refreshAll(this);
        } else {
            user.anonymous(this, new Callback() {
                @Override
                public void callback() {
                    Api.refreshAll(App.this);
                }
            });
        }
    }
}
