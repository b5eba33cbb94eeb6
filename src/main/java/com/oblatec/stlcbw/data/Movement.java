/*
 * Realm-persisted record tying a beacon, a message and a user to an entry time, keyed by a string
 * id that Gson reads from the "id" JSON field.
 */
package com.oblatec.stlcbw.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.Getter;

@Data
public class Movement extends RealmObject implements Serializable {

    public enum MovementType {
        ENTER, EXIT
    }


    @PrimaryKey
    @SerializedName("id")
    private String id;

    /**
     * These ids start as empty strings rather than null.
     */
    @Getter
    private String beaconId = "";
    @Getter
    private String messageId = "";
    @Getter
    private String userId = "";
    @Getter
    private Date enterAt;

}
