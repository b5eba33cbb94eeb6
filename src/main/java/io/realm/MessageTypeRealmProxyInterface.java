/*
 * Declares a realmGet$ and realmSet$ pair for each of six message type fields: id, name, icon url,
 * an int sort key and two timestamps.
 */
package io.realm;

public interface MessageTypeRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$name();
    public String realmGet$iconUrl();
    public int realmGet$sortOrder();
    public long realmGet$updatedAt();
    public long realmGet$createdAt();
    public void realmSet$id(String value);
    public void realmSet$name(String value);
    public void realmSet$iconUrl(String value);
    public void realmSet$sortOrder(int value);
    public void realmSet$updatedAt(long value);
    public void realmSet$createdAt(long value);
}
