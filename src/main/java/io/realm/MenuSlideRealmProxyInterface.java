/*
 * Declares a realmGet$ and realmSet$ pair for each of eight menu slide fields, among them title,
 * button text, link url, about text and a sort key.
 */
package io.realm;

public interface MenuSlideRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$title();
    public String realmGet$button();
    /**
     * The sort key is a double, so a slide's order can fall between two whole numbers.
     */
    public double realmGet$sortOrder();
    public String realmGet$url();
    public String realmGet$about();
    public long realmGet$updatedAt();
    public long realmGet$createdAt();
    public void realmSet$id(String value);
    public void realmSet$title(String value);
    public void realmSet$button(String value);
    public void realmSet$sortOrder(double value);
    public void realmSet$url(String value);
    public void realmSet$about(String value);
    public void realmSet$updatedAt(long value);
    public void realmSet$createdAt(long value);
}
