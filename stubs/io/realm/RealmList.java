package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's RealmList: here only an unmanaged list of models.
 */
public class RealmList<E> extends ArrayList<E> {
}
