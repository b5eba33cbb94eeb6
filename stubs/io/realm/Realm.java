package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for Realm's Realm: an in-memory store that keeps the model objects themselves, one
 * table per class. copyToRealmOrUpdate upserts by the @PrimaryKey field, queries read the fields
 * by name, and change listeners are told on the calling thread after each committed write.
 * Transactions are not rolled back: a write stays even when a transaction fails.
 */
public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Realm defaultInstance = new Realm();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();
    private final List<RealmResults<?>> observedResults = new ArrayList<>();
    private int version;

    /**
     * Starts a fresh empty store, without the data and listeners of the one before.
     */
    public static synchronized void init(Context context) {
        defaultInstance = new Realm();
    }

    public static synchronized Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
        List<RealmResults<?>> results;
        List<RealmChangeListener<Realm>> realmListeners;
        synchronized (this) {
            // Objects may have been changed in place since the last write: queries must run again.
            version++;
            results = new ArrayList<>(observedResults);
            realmListeners = new ArrayList<>(listeners);
        }
        for (RealmResults<?> result : results) {
            result.notifyListeners();
        }
        for (RealmChangeListener<Realm> listener : realmListeners) {
            listener.onChange(this);
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /**
     * Stores the object, or copies every field of it into the stored object with the same primary
     * key, which stays the one that earlier queries returned. Returns the stored object; a null
     * object is refused, as Realm refuses it.
     */
    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Field key = primaryKey(object.getClass());
        Object id = read(key, object);
        List<RealmObject> table = table(object.getClass());
        version++;
        for (RealmObject stored : table) {
            if (Objects.equals(read(key, stored), id)) {
                for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            write(field, stored, read(field, object));
                        }
                    }
                }
                return (E) stored;
            }
        }
        table.add(object);
        return object;
    }

    public synchronized void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    public synchronized void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    /**
     * The store lives in memory for the whole process and holds no native handle, so closing an
     * instance has nothing to release; the shared store stays open for the other callers.
     */
    public void close() {
    }

    synchronized int version() {
        return version;
    }

    synchronized List<RealmObject> rows(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    synchronized void delete(Class<?> clazz, List<?> objects) {
        Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        doomed.addAll(objects);
        for (Iterator<RealmObject> it = table(clazz).iterator(); it.hasNext(); ) {
            if (doomed.contains(it.next())) {
                it.remove();
            }
        }
        version++;
    }

    synchronized void observe(RealmResults<?> results) {
        // Results are lists, which equal by content: the same results object is looked for.
        for (RealmResults<?> observed : observedResults) {
            if (observed == results) {
                return;
            }
        }
        observedResults.add(results);
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field");
    }

    /**
     * Finds a model's field by name, e.g. "startAt" gives the long field, not the Date getter.
     */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no field " + name);
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
