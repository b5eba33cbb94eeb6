/*
 * Realm-stored map area that Gson can map from JSON or that is built from a parsed attribute map;
 * Lombok @Data supplies the plain accessors, while the explicit ones convert timestamps and expose
 * the showOnMap flag, which starts true so new areas are shown.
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
public class Area extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;

    private String name;
    private String address;
    private Double lat;
    private Double lon;
    private long createdAt;
    private long updatedAt;
    private boolean showOnMap = true;

    public Area() {
    }

    /**
     * Expects lat and lon as numeric strings and createdAt and updatedAt as Doubles holding
     * seconds, truncated to long; a missing coordinate makes parseDouble throw
     * NullPointerException, and a missing timestamp fails on unboxing.
     */
    public Area(String id, Map<String, Object> attributes) {
        this.id = id;
        this.name = (String) attributes.get("name");
        this.address = (String) attributes.get("address");
        this.lat = Double.parseDouble( (String) attributes.get("lat"));
        this.lon = Double.parseDouble( (String) attributes.get("lon"));
        this.createdAt = (long) ((double) attributes.get("createdAt"));
        this.updatedAt = (long) ((double) attributes.get("updatedAt"));
    }

    public Date getCreatedAt() {
        // Stored values are seconds; 1000 times a long stays long, so 1500 becomes a Date
        // 1,500,000 ms after the epoch.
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
        // The flip happens inside a transaction on the default Realm, which Realm requires before
        // a managed object's field is changed; it is committed at once and the instance closed.
        mRealm.beginTransaction();
        this.showOnMap = !this.showOnMap;
        mRealm.commitTransaction();
        mRealm.close();
    }
}
