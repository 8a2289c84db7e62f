// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

/**
 * Run when a store kept at oldVersion is opened with a configuration at newVersion.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
