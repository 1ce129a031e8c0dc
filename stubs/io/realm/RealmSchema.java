// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema create(String className) {
        // An existing class does not throw here, unlike Realm.
        Class<? extends RealmObject> type = store.resolve(className);
        store.table(type);
        return new RealmObjectSchema(type);
    }
}
