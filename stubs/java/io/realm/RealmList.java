// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

import java.util.ArrayList;

import io.reactivex.Flowable;

/**
 * A plain list held as a field of a model. It belongs to a store once its owner was created there;
 * until then (and in copies) it is unmanaged.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    RealmStore store;

    public RealmList() {
    }

    private RealmStore managedStore() {
        if (store == null) {
            throw new UnsupportedOperationException("This RealmList is not managed by a Realm");
        }
        return store;
    }

    /**
     * Deletes the objects from the store and empties the list.
     */
    @Override
    public boolean deleteAllFromRealm() {
        RealmStore realmStore = managedStore();
        if (isEmpty()) {
            return false;
        }
        for (E object : this) {
            realmStore.remove(object);
        }
        clear();
        return true;
    }

    @Override
    public void deleteFromRealm(int location) {
        managedStore().remove(remove(location));
    }

    /**
     * Emits this list now and again after each commit on its store.
     */
    public Flowable<RealmList<E>> asFlowable() {
        return managedStore().flowable(this);
    }
}
