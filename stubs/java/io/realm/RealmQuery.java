// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches stored objects of one class by field values and sorts them by a field.
 */
public class RealmQuery<E> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    /**
     * This stub never checks the calling thread, unlike Realm, which throws IllegalStateException
     * when a query is used off the thread that opened its Realm.
     */
    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    RealmStore store() {
        return store;
    }

    /**
     * The matching objects as the store holds them now.
     */
    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> found = new ArrayList<>();
        for (Object object : store.all(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fieldNames.size() && matches; i++) {
                Object value = RealmStore.get(object, fieldNames.get(i));
                matches = value == null ? values.get(i) == null : value.equals(values.get(i));
            }
            if (matches) {
                found.add((E) object);
            }
        }
        if (sortField != null) {
            found.sort((a, b) -> {
                Comparable<Object> x = (Comparable<Object>) RealmStore.get(a, sortField);
                Object y = RealmStore.get(b, sortField);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.DESCENDING ? -order : order;
            });
        }
        return found;
    }
}
