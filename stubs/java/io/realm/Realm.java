// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

import android.content.Context;

/**
 * One opened view of a store. Every Realm opened on the same configuration name shares the store.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Opening a store kept at a lower schema version than the default configuration's runs its
     * migration first.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return new Realm(RealmStore.open(configuration));
    }

    /**
     * Drops the store kept under the configuration's name, so the next open starts a new one.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * When the transaction throws, the store is left as it was before it and the exception goes on.
     */
    public void executeTransaction(Transaction transaction) {
        store.transact(() -> transaction.execute(this));
        store.committed();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return store.create(clazz);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.removeAll(clazz);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return RealmStore.copy(realmObject);
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
