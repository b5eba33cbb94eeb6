/*
 * Declares a realmGet$ and realmSet$ pair for each of five movement fields linking a user, a
 * message and a beacon with an entry time.
 */
package io.realm;

import java.util.Date;

public interface MovementRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$userId();
    public String realmGet$messageId();
    public String realmGet$beaconId();
    /**
     * The entry time is a java.util.Date, not a long timestamp as in the other records.
     */
    public Date realmGet$enterAt();
    public void realmSet$id(String value);
    public void realmSet$userId(String value);
    public void realmSet$messageId(String value);
    public void realmSet$beaconId(String value);
    public void realmSet$enterAt(Date value);
}
