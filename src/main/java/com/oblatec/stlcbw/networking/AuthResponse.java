/*
 * Gson target for auth responses holding token, fbToken and username; Lombok @Data generates
 * accessors, equals, hashCode and toString, and etag starts empty.
 */
package com.oblatec.stlcbw.networking;

import com.google.gson.annotations.SerializedName;
import com.oblatec.stlcbw.common.interfaces.ETaggable;

import lombok.Data;

@Data
public class AuthResponse implements ETaggable {
    @SerializedName("token")
    private String token;

    @SerializedName("fbToken")
    private String fbToken;

    @SerializedName("username")
    private String username;

    private String etag = "";
}
