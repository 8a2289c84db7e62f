// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the fields that migrations add to a class.
 */
public class RealmObjectSchema {
    private final Map<String, Class<?>> addedFields = new LinkedHashMap<>();

    RealmObjectSchema() {
    }

    public synchronized RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        addedFields.put(fieldName, fieldType);
        return this;
    }

    public synchronized boolean hasField(String fieldName) {
        return addedFields.containsKey(fieldName);
    }
}
