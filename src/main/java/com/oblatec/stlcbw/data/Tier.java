/*
 * Realm-stored sponsor tier built from an attribute map; its sponsors are found by querying
 * Sponsor rows whose tierId equals this id, the reverse of Sponsor.getTier.
 */
package com.oblatec.stlcbw.data;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Tier extends RealmObject implements Serializable {

    @PrimaryKey
    private String id;

    private String name;
    private String kind;
    private int sortOrder;

    public Tier(String id, Map<String, Object> attributes) {
        this.id = id;
        this.name = (String) attributes.get("name");
        this.kind = (String) attributes.get("kind");
        // The value must arrive as a Double and is truncated, so 2.9 becomes 2.
        this.sortOrder = (int) ((double) attributes.get("sortOrder"));
    }

    public RealmList<Sponsor> getSponsors() {
        final RealmResults<Sponsor> results = Realm.getDefaultInstance().where(Sponsor.class)
                .equalTo("tierId", id)
                .findAllSorted("name", Sort.ASCENDING);

        // The name-sorted results go into a new standalone RealmList, which is empty when no
        // sponsor matches this tier.
        final RealmList<Sponsor> list = new RealmList<>();
        list.addAll(results);
        return list;
    }

}
