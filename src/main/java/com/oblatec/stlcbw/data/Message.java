/*
 * Holds one message as a Realm record, filled from a key and an attribute map, with send, create
 * and update times stored as seconds. The map constructor catches and logs any parsing failure, so
 * it can return a partly filled object. The message type is found by looking up its id in the
 * default Realm, and messages order by send time.
 */
package com.oblatec.stlcbw.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

@Data
public class Message extends RealmObject implements Serializable, Comparable<Message> {
    @PrimaryKey
    @SerializedName("id")
    private String id;

    private String messageTypeId;
    private String locationId;
    private String kind;
    private String message;
    private String photoUrl;
    private Boolean locationOnly;

    // Unix timestamps in seconds
    private long sendAt;
    private long createdAt;
    private long updatedAt;

    public Message() {
    }

    public Message(String key, Map<String, Object> attrs) {
        super();
        try {
            this.id = key;
            this.messageTypeId = (String) attrs.get("messageTypeId");
            // locationId and locationOnly get fixed values here instead of being read from attrs.
            this.locationId = "";
            this.kind = (String) attrs.get("kind");
            this.message = (String) attrs.get("message");
            this.photoUrl = (String) attrs.get("photoUrl");
            this.locationOnly = false;
            this.sendAt = (long) ((double) attrs.get("sendAt"));
            this.createdAt = (long) ((double) attrs.get("createdAt"));
            this.updatedAt = (long) ((double) attrs.get("updatedAt"));
            Log.d("MESSAGE", toString());
        } catch (Exception e) {
            Log.d("MESSAGE", e.getMessage() + " " + toString());
        }
    }

    public MessageType getMessageType() {
        // Opens the default Realm on each call and returns the first MessageType whose id matches,
        // or null if none does.
        Realm realm = Realm.getDefaultInstance();
        MessageType messageType = realm.where(MessageType.class).equalTo("id", this.messageTypeId).findFirst();
        return messageType;
    }

    public Date getSendAt() {
        return new Date(sendAt * 1000);
    }

    public Date getCreatedAt() {
        return new Date(createdAt * 1000);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt * 1000);
    }

    @Override
    public int compareTo(Message message) {
        // Sorting puts the earliest send time first.
        return this.getLocalSendAt().compareTo(message.getLocalSendAt());
    }

    public Date getLocalSendAt() {
        return this.getSendAt();
    }
}
