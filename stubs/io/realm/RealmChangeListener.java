package io.realm;

/**
 * Stand-in for Realm's RealmChangeListener: told after each committed write, with the Realm or the
 * results it was added to.
 */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
