/*
 * Declares a realmGet$ and realmSet$ pair for each of five ticket fields; the url is the link
 * TicketFragment opens.
 */
package io.realm;

public interface TicketRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$name();
    public String realmGet$url();
    public long realmGet$updatedAt();
    public long realmGet$createdAt();
    public void realmSet$id(String value);
    public void realmSet$name(String value);
    public void realmSet$url(String value);
    public void realmSet$updatedAt(long value);
    public void realmSet$createdAt(long value);
}
