/*
 * Stores one menu slide as a Realm-persisted record, built from a key and an attribute map whose
 * timestamps arrive as doubles of seconds. The two timestamp getters turn those seconds into Date
 * objects, and Lombok supplies the other accessors.
 */
package com.oblatec.stlcbw.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

@Data
public class MenuSlide extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String title;
    private String about;
    private String button;
    private String url;
    private double sortOrder;

    // Unix timestamps in seconds
    private long createdAt;
    private long updatedAt;

    public MenuSlide() {
    }

    public MenuSlide(String key, Map<String, Object> attrs) {
        super();
        this.id = key;
        this.title = (String) attrs.get("title");
        this.about = (String) attrs.get("about");
        this.button = (String) attrs.get("button");
        this.url = (String) attrs.get("url");
        // Going through toString lets sortOrder parse whether the map holds a number or a numeric
        // string; a missing key throws NullPointerException.
        this.sortOrder = Double.valueOf(attrs.get("sortOrder").toString());
        this.createdAt = (long) ((double)attrs.get("createdAt"));
        this.updatedAt = (long) ((double)attrs.get("updatedAt"));
        Log.d("TST_OBJ", attrs.toString());
    }
    /**
     * Seconds are multiplied by 1000 for Date's milliseconds, so 90 becomes 90000 ms after the
     * epoch.
     */
    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }
    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }
}
