/*
 * Declares a realmGet$ and realmSet$ pair for each of five brewer fields: id, name, two timestamps
 * and the showOnMap flag.
 */
package io.realm;

public interface BrewerRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$name();
    public long realmGet$updatedAt();
    public long realmGet$createdAt();
    public boolean realmGet$showOnMap();
    public void realmSet$id(String value);
    public void realmSet$name(String value);
    public void realmSet$updatedAt(long value);
    public void realmSet$createdAt(long value);
    public void realmSet$showOnMap(boolean value);
}
