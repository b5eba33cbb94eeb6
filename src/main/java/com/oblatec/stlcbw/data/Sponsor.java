/*
 * Realm-stored sponsor built from an id plus an attribute map and linked to its tier only through
 * the tierId string, which getTier resolves with a query on the default Realm instead of a stored
 * reference.
 */
package com.oblatec.stlcbw.data;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Sponsor extends RealmObject implements Serializable {

    @PrimaryKey
    @SerializedName("id")
    private String id;

    private String name;
    private String siteUrl;
    private String photoUrl;
    private String tierId;

    /**
     * Each attribute is cast to String, so a non-string value throws ClassCastException, while a
     * missing key leaves that field null.
     */
    public Sponsor(String id, Map<String, Object> attributes) {
        this.id = id;
        this.name = (String) attributes.get("name");
        this.siteUrl = (String) attributes.get("siteUrl");
        this.photoUrl = (String) attributes.get("photoUrl");
        this.tierId = (String) attributes.get("tierId");
    }

    public Tier getTier() {
        return Realm.getDefaultInstance().where(Tier.class)
                .equalTo("id", tierId)
                .findFirst();
    }

}
