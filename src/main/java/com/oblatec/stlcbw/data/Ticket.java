/*
 * Realm-stored ticket with a name and url, built from an attribute map whose timestamps arrive as
 * doubles, kept as epoch seconds and exposed as Date objects.
 */
package com.oblatec.stlcbw.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@NoArgsConstructor
public class Ticket extends RealmObject implements Serializable {

    @PrimaryKey
    @SerializedName("id")
    private String id;

    @Getter
    private String name;
    @Getter
    private String url;
    @Setter
    private long createdAt;
    @Getter
    @Setter
    private long updatedAt;

    public Ticket(String id, Map<String, Object> attributes) {
        this.id = id;
        this.name = (String) attributes.get("name");
        this.url = (String) attributes.get("url");
        // The cast requires a Double, which is truncated to long, so 1.7E9 becomes 1700000000; a
        // missing key makes the unboxing throw NullPointerException.
        this.createdAt = (long) ((double) attributes.get("createdAt"));
        this.updatedAt = (long) ((double) attributes.get("updatedAt"));
    }

    // Timestamps are stored in seconds
    public Date getCreatedAt() {
        // Multiplying by 1000 turns seconds into the milliseconds Date expects, so 1700000000
        // becomes 1700000000000.
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }
}
