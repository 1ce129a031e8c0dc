// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

/** Fields come from the model class here, so adding one only checks that it exists. */
public class RealmObjectSchema {
    private final Class<?> type;

    RealmObjectSchema(Class<?> type) {
        this.type = type;
    }

    public RealmObjectSchema addField(String name, Class<?> fieldType, FieldAttribute... attributes) {
        // Ignores the attributes, unlike Realm.
        RowFields.field(type, name);
        return this;
    }
}
