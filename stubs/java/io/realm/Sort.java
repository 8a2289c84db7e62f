// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
