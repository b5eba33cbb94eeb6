package com.oblatec.stlcbw.networking;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import lombok.Data;

/**
 * The last ETag received per model type, keyed by the lowercased simple class name, e.g.
 * "menuslide".
 */
@Data
public class ApiEtag extends RealmObject {
    @PrimaryKey
    private String id;

    private String etag;

    public ApiEtag() {
    }

    public ApiEtag(String id, String etag) {
        this.id = id;
        this.etag = etag;
    }
}
