/*
 * Keeps one message type as a Realm record with a name, icon URL, integer sort order and
 * second-based timestamps, which Message looks up by id. The map constructor expects each numeric
 * attribute as a Double.
 */
package com.oblatec.stlcbw.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

@Data
public class MessageType extends RealmObject implements Serializable {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String name;
    private String iconUrl;
    private int sortOrder;

    // Unix timestamps in seconds
    private long createdAt;
    private long updatedAt;

    public MessageType() {
    }

    public MessageType(String key, Map<String, Object> attrs) {
        super();
        this.id = key;
        this.name = (String) attrs.get("name");
        this.iconUrl = (String) attrs.get("iconUrl");
        // The double is truncated toward zero, so a sortOrder of 2.9 becomes 2.
        this.sortOrder = (int) (double)attrs.get("sortOrder");
        this.createdAt = (long)((double)attrs.get("createdAt"));
        this.updatedAt = (long)((double)attrs.get("updatedAt"));
    }
    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }
    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }
}
