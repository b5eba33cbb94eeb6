package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Realm's RealmResults: the live results of a query. The query runs again on the
 * first read after any write, so the results always show the store as it is; sorts are applied
 * in turn, each keeping the order of equal rows from the one before.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    // Each sort is {Field, Sort}.
    private final List<Object[]> sorts;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows;
    private int rowsVersion;

    RealmResults(RealmQuery<E> query, List<Object[]> sorts) {
        this.query = query;
        this.sorts = sorts;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query.realm, query.clazz, this);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<Object[]> more = new ArrayList<>(sorts);
        more.add(new Object[]{Realm.field(query.clazz, fieldName), sortOrder});
        return new RealmResults<>(query, more);
    }

    public void deleteAllFromRealm() {
        query.realm.delete(query.clazz, rows());
    }

    /**
     * Realm throws IllegalStateException when a listener is added on a thread without a Looper,
     * but this stub accepts it on any thread and calls it on whichever thread runs
     * notifyListeners.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (query.realm) {
            if (listeners.isEmpty()) {
                query.realm.observe(this);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeAllChangeListeners() {
        synchronized (query.realm) {
            listeners.clear();
        }
    }

    void notifyListeners() {
        List<RealmChangeListener<RealmResults<E>>> copy;
        synchronized (query.realm) {
            copy = new ArrayList<>(listeners);
        }
        for (RealmChangeListener<RealmResults<E>> listener : copy) {
            listener.onChange(this);
        }
    }

    private List<E> rows() {
        synchronized (query.realm) {
            int version = query.realm.version();
            if (rows == null || rowsVersion != version) {
                List<E> selected = query.select();
                for (final Object[] sort : sorts) {
                    final int sign = sort[1] == Sort.DESCENDING ? -1 : 1;
                    Collections.sort(selected, new Comparator<E>() {
                        @Override
                        public int compare(E a, E b) {
                            return sign * compareValues(Realm.read((Field) sort[0], a), Realm.read((Field) sort[0], b));
                        }
                    });
                }
                rows = selected;
                rowsVersion = version;
            }
            return rows;
        }
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
