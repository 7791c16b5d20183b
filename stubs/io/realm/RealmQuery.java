/*
 * Stand-in for Realm (io.realm): a query over the stored objects of one class. Fields are named
 * as in the Java class; numbers compare by value.
 */
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    private final Class<E> type;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // An unknown field name fails only when a stored object is checked against it, so an empty
        // store never reports it, where Realm throws as the condition is added.
        equalTo.put(fieldName, value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        equalTo.put(fieldName, value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        equalTo.put(fieldName, value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        equalTo.put(fieldName, value);
        return this;
    }

    public E findFirst() {
        List<E> found = evaluate(null, Sort.ASCENDING);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING, false);
    }

    public RealmResults<E> findAllAsync() {
        // Evaluates at once, as findAll does; Realm returns an unloaded result and runs the query
        // on a worker thread.
        return new RealmResults<>(this, null, Sort.ASCENDING, true);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(this, fieldName, sortOrder, false);
    }

    /**
     * @return the largest value of the field among the matches, or null when nothing matches
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : evaluate(null, Sort.ASCENDING)) {
            Number value = (Number) Realm.readField(object, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate(String sortField, Sort sortOrder) {
        List<E> found = new ArrayList<>();
        for (RealmModel object : Realm.storedObjects(type)) {
            if (matches(object)) {
                found.add((E) object);
            }
        }
        if (sortField != null) {
            found.sort((first, second) -> {
                int result = compare(Realm.readField(first, sortField), Realm.readField(second, sortField));
                return sortOrder == Sort.ASCENDING ? result : -result;
            });
        }
        return found;
    }

    private boolean matches(RealmModel object) {
        for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
            if (compare(Realm.readField(object, condition.getKey()), condition.getValue()) != 0) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object first, Object second) {
        if (first == null || second == null) {
            return first == second ? 0 : (first == null ? -1 : 1);
        }
        if (first instanceof Number && second instanceof Number) {
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        if (first instanceof Comparable && first.getClass() == second.getClass()) {
            return ((Comparable) first).compareTo(second);
        }
        return first.equals(second) ? 0 : 1;
    }
}
