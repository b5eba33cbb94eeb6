/*
 * Gson target for list responses: main records under "data" and sideloaded ones under "included",
 * plus a settable etag that starts empty.
 */
package com.oblatec.stlcbw.networking;

import com.google.gson.annotations.SerializedName;
import com.oblatec.stlcbw.common.interfaces.ETaggable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class ApiObjects implements ETaggable {
    @SerializedName("data")
    private List<ApiObject> objects;

    @SerializedName("included")
    private List<ApiObject> included;

    @Setter
    private String etag = "";
}
