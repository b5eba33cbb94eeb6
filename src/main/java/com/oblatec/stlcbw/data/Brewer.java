/*
 * Realm-stored brewer built from a parsed attribute map or mapped from JSON by Gson, carrying only
 * a name, timestamps and a showOnMap flag that starts false, unlike Area.
 */
package com.oblatec.stlcbw.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import lombok.Data;

@Data
public class Brewer extends RealmObject implements Serializable{
    @PrimaryKey
    @SerializedName("id")
    private String id;

    private String name;
    private boolean showOnMap = false;
    private long createdAt;
    private long updatedAt;

    public Brewer() {
    }



    /**
     * Timestamps must arrive as Doubles holding seconds and are truncated to long; showOnMap keeps
     * its default false.
     */
    public Brewer(String id, Map<String, Object> attributes) {
        this.id = id;
        this.name = (String) attributes.get("name");
        this.createdAt = (long) ((double) attributes.get("createdAt"));
        this.updatedAt = (long) ((double) attributes.get("updatedAt"));
    }

    public Date getCreatedAt() {
        // Seconds to milliseconds, so 2 becomes 2000 ms after the epoch.
        return new Date(1000 * createdAt);
    }

    public Date getUpdatedAt() {
        return new Date(1000 * updatedAt);
    }

    public boolean getShowOnMap() {
        return this.showOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    public void toggleSelected(Context context) {
        Realm mRealm = Realm.getDefaultInstance();
        // Same transaction pattern as Area.toggleSelected: the change to a managed object must
        // happen between begin and commit on the default Realm.
        mRealm.beginTransaction();
        this.showOnMap = !this.showOnMap;
        mRealm.commitTransaction();
        mRealm.close();
    }
}
