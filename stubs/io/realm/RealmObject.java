package io.realm;

/**
 * Stand-in for Realm's RealmObject: the base class of the stored models. It holds no state of its
 * own, so Gson serialises a model with its own fields only.
 */
public abstract class RealmObject {
}
