/*
 * Realm-stored description of this device install whose fields serialize under the JSON names
 * given. Every field starts non-null, with "NOT SET" for unknown strings, so Gson still writes
 * each key before setters run.
 */
package com.oblatec.stlcbw.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Installation extends RealmObject {
    @SerializedName("deviceToken")
    private String Uuid = "NOT SET";
    @SerializedName("device")
    private String deviceType = "android";
    @SerializedName("timeZone")
    private String timeZone = "NOT SET";
    @SerializedName("appVersion")
    private String version = "NOT SET";
    @SerializedName("appId")
    private String appID = "NOT SET";
    @SerializedName("channels")
    private String channels = "";
    @SerializedName("deviceName")
    private String deviceName = "NOT SET";
    @SerializedName("deviceVersion")
    private int deviceVersion = 0;
}
