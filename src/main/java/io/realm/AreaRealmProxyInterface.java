/*
 * Declares a realmGet$ and realmSet$ pair for each of the eight stored fields of an area record,
 * through which Realm reads and writes them.
 */
package io.realm;

public interface AreaRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$name();
    public String realmGet$address();
    /**
     * Boxed Double, so a latitude or longitude can be null, unlike the primitive timestamps below.
     */
    public Double realmGet$lat();
    public Double realmGet$lon();
    public long realmGet$updatedAt();
    public long realmGet$createdAt();
    public boolean realmGet$showOnMap();
    public void realmSet$id(String value);
    public void realmSet$name(String value);
    public void realmSet$address(String value);
    public void realmSet$lat(Double value);
    public void realmSet$lon(Double value);
    public void realmSet$updatedAt(long value);
    public void realmSet$createdAt(long value);
    public void realmSet$showOnMap(boolean value);
}
