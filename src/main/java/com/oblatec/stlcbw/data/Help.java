/*
 * Realm-persisted help entry holding a question, answer, photo URL and sort position, built from a
 * string-keyed value map. Lombok generates the accessors except the two timestamp getters, which
 * turn stored seconds into a Date.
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
public class Help extends RealmObject implements Serializable {
    @SerializedName("id")
    @PrimaryKey
    private String id;
    private String question;
    private String answer;
    private String photoUrl;
    private int sortOrder;
    private long createdAt;
    private long updatedAt;

    public Help() {
    }

    /**
     * Each numeric entry must be a Double: a missing numeric key throws NullPointerException, and
     * any other numeric type throws ClassCastException.
     */
    public Help(String id, java.util.Map<String, Object> objectMap) {
        this.id = id;
        this.question = (String) objectMap.get("question");
        this.answer = (String) objectMap.get("answer");
        this.photoUrl = (String) objectMap.get("photoUrl");
        // intValue truncates toward zero, so 2.9 becomes 2.
        this.sortOrder = ((Double) objectMap.get("sortOrder")).intValue();
        this.createdAt = ((Double) objectMap.get("createdAt")).longValue();
        this.updatedAt = ((Double) objectMap.get("updatedAt")).longValue();
    }

    // Timestamps are stored in seconds.
    public Date getCreatedAt() {
        // Multiplying by 1000 gives milliseconds, so 1500 gives a Date 1,500,000 ms after the
        // epoch.
        return new Date(createdAt * 1000L);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000L);
    }

}
