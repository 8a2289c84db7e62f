// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

/**
 * Marks a class whose objects the store keeps.
 */
public interface RealmModel {
}
