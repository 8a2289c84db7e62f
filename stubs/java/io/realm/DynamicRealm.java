// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

/**
 * The view of a store handed to a migration.
 */
public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}
