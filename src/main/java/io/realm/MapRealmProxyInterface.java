/*
 * Declares a realmGet$ and realmSet$ pair for each of six map fields: id, name, coordinates and
 * two timestamps.
 */
package io.realm;

public interface MapRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$name();
    /**
     * Double here is boxed and may hold null.
     */
    public Double realmGet$lat();
    public Double realmGet$lon();
    public long realmGet$updatedAt();
    public long realmGet$createdAt();
    public void realmSet$id(String value);
    public void realmSet$name(String value);
    public void realmSet$lat(Double value);
    public void realmSet$lon(Double value);
    public void realmSet$updatedAt(long value);
    public void realmSet$createdAt(long value);
}
