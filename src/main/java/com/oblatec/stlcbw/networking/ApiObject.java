package com.oblatec.stlcbw.networking;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import lombok.Getter;

/**
 * One JSON:API resource. It extends the list envelope so that a whole single-resource response
 * can be decoded as an ApiObject too, its "data" and "included" landing in the inherited lists.
 * Gson reads attribute numbers as Double.
 */
@Getter
public class ApiObject extends ApiObjects {
    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("attributes")
    private Map<String, Object> attributes;
}
