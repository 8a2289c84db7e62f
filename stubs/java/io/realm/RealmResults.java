// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;

import io.reactivex.Flowable;

/**
 * Live results: every access runs the query again on the store as it is now. Iterating goes over
 * the results as they were when it began, so deleting while iterating skips nothing.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    RealmStore store() {
        return query.store();
    }

    @Override
    public E get(int location) {
        return query.run().get(location);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    @Override
    public Iterator<E> iterator() {
        return query.run().iterator();
    }

    @Override
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (E object : query.run()) {
            store().remove(object);
            deleted = true;
        }
        return deleted;
    }

    @Override
    public void deleteFromRealm(int location) {
        store().remove(get(location));
    }

    /**
     * Emits these results now and again after each commit on their store.
     */
    public Flowable<RealmResults<E>> asFlowable() {
        return store().flowable(this);
    }
}
