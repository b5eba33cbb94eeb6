/*
 * Declares a realmGet$ and realmSet$ pair for each of five sponsor fields, among them the tierId
 * that ties a sponsor to a Tier record.
 */
package io.realm;

public interface SponsorRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$tierId();
    public String realmGet$name();
    public String realmGet$siteUrl();
    public String realmGet$photoUrl();
    public void realmSet$id(String value);
    public void realmSet$tierId(String value);
    public void realmSet$name(String value);
    public void realmSet$siteUrl(String value);
    public void realmSet$photoUrl(String value);
}
