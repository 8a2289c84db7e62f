// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * The schema of one store. The store keeps no list of its classes ahead of use, so every class
 * name asked for is taken as one of its classes.
 */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    public synchronized RealmObjectSchema get(String className) {
        RealmObjectSchema schema = classes.get(className);
        if (schema == null) {
            schema = new RealmObjectSchema();
            classes.put(className, schema);
        }
        return schema;
    }
}
