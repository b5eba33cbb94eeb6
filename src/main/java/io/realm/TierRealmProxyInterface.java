package io.realm;

/**
 * Declares four getters and four setters for a tier's id, name, kind and int sort key.
 */
public interface TierRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$name();
    public String realmGet$kind();
    public int realmGet$sortOrder();
    public void realmSet$id(String value);
    public void realmSet$name(String value);
    public void realmSet$kind(String value);
    public void realmSet$sortOrder(int value);
}
