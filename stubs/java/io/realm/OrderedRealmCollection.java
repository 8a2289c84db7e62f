// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

import java.util.List;

/**
 * A list of stored objects that can delete them from their store.
 */
public interface OrderedRealmCollection<E> extends List<E> {
    boolean deleteAllFromRealm();

    void deleteFromRealm(int location);
}
