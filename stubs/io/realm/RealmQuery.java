/*
 * Realm throws when a query is used on a thread other than the one its Realm was opened on, but
 * this stub checks no thread.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm's RealmQuery: ANDed conditions on a model's fields, read by field name, over
 * a whole table or within earlier results.
 */
public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    final Class<E> clazz;
    private final RealmResults<E> source;
    // Each condition is {Field, operator, value}.
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, "=", value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, "=", value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, "!=", value);
    }

    /**
     * Refuses an empty list of values, as Realm does.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(fieldName, "in", Arrays.asList(values));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, "<", value);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, ">", value);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return add(fieldName, "beginsWith", value);
    }

    /**
     * Realm accepts isNotEmpty only on string, binary and list fields and throws
     * IllegalArgumentException for others, but this stub takes any field and tests whether its
     * toString() is non-empty.
     */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, "isNotEmpty", null);
    }

    /**
     * Live results of the query as it is now; conditions added later do not change them.
     */
    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz, source);
        copy.conditions.addAll(conditions);
        return new RealmResults<>(copy, new ArrayList<Object[]>());
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAll().sort(fieldName);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    /**
     * The first match, or null when nothing matches.
     */
    public E findFirst() {
        List<E> rows = select();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Runs the query on the store as it is now.
     */
    @SuppressWarnings("unchecked")
    List<E> select() {
        List<E> rows = new ArrayList<>();
        for (Object row : source != null ? new ArrayList<>(source) : realm.rows(clazz)) {
            if (matches(row)) {
                rows.add((E) row);
            }
        }
        return rows;
    }

    private boolean matches(Object row) {
        for (Object[] condition : conditions) {
            Object value = Realm.read((Field) condition[0], row);
            Object wanted = condition[2];
            boolean match;
            switch ((String) condition[1]) {
                case "=": match = Objects.equals(value, wanted); break;
                case "!=": match = !Objects.equals(value, wanted); break;
                case "in": match = ((List<?>) wanted).contains(value); break;
                case "<": match = value != null && ((Number) value).longValue() < (Long) wanted; break;
                case ">": match = value != null && ((Number) value).longValue() > (Long) wanted; break;
                case "beginsWith": match = value != null && ((String) value).startsWith((String) wanted); break;
                default: match = value != null && !value.toString().isEmpty(); break;
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> add(String fieldName, String operator, Object value) {
        conditions.add(new Object[]{Realm.field(clazz, fieldName), operator, value});
        return this;
    }
}
