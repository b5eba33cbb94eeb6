/*
 * Realm-persisted named location with latitude and longitude, built from a string-keyed value map.
 * Its class name shadows java.util.Map, so the constructor names that type in full.
 */
package com.oblatec.stlcbw.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Map extends RealmObject implements Serializable {
    @SerializedName("id")
    @PrimaryKey
    private String id;
    private String name;
    private Double lat;
    private Double lon;
    private long createdAt;
    private long updatedAt;

    public Map() {
    }

    public Map(String id, java.util.Map<String, Object> objectMap) {
        this.id = id;
        this.name = (String) objectMap.get("name");
        // lat and lon arrive as strings, unlike the Double timestamps. parseDouble throws
        // NumberFormatException on non-numeric text and NullPointerException on a missing key.
        this.lat = Double.parseDouble((String) objectMap.get("lat"));
        this.lon = Double.parseDouble((String) objectMap.get("lon"));
        // longValue drops any fractional seconds.
        this.createdAt = ((Double) objectMap.get("createdAt")).longValue();
        this.updatedAt = ((Double) objectMap.get("updatedAt")).longValue();
    }

    // Timestamps are stored in seconds.
    public Date getCreatedAt() {
        // A createdAt of 60 becomes a Date 60,000 ms after the epoch.
        return new Date(createdAt * 1000L);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000L);
    }

}
