/*
 * Stores a venue in Realm with its coordinates, a show-on-map flag and creation and update times
 * kept as seconds. The map-based constructor turns raw attributes into fields, and the date
 * getters turn the seconds into Date values.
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
public class Venue extends RealmObject implements Serializable {

    @SerializedName("id")
    @PrimaryKey
    private String id;
    private String name;
    private Double lat;
    private Double lon;
    private boolean showOnMap = true;

    // Timestamps in seconds
    private long createdAt;
    private long updatedAt;

    public Venue() {
    }

    public Venue(String id, Map<String, Object> attributes) {
        this.id = id;
        this.name = (String)attributes.get("name");
        // Coordinates must come in as strings; a missing key or a number that cannot be parsed
        // throws.
        this.lat = Double.parseDouble((String)attributes.get("lat"));
        this.lon = Double.parseDouble((String)attributes.get("lon"));
        // The value must be a boxed Double, or the cast throws; for example, 1500000000.0 becomes
        // the long 1500000000.
        this.createdAt = (long)(double)attributes.get("createdAt");
        this.updatedAt = (long)(double)attributes.get("updatedAt");
    }

    public Date getCreatedAt() {
        // Seconds are multiplied by 1000 because Date takes milliseconds, so 1500000000 becomes
        // 1500000000000.
        return new Date(this.createdAt*1000L);
    }

    public Date getUpdatedAt() {
        return new Date(this.updatedAt*1000L);
    }

    public boolean getShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    public void toggleSelected(Context context) {
        Realm realm = Realm.getDefaultInstance();
        // Realm only accepts changes to a managed object inside a write transaction, so the flip
        // happens between begin and commit.
        realm.beginTransaction();
        this.showOnMap = !this.showOnMap;
        realm.commitTransaction();
        realm.close();
    }
}
