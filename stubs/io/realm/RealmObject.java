// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

/** Base of the model classes. A managed object is itself the stored row. */
public abstract class RealmObject {
    /** The store holding this row; null while unmanaged or once deleted. */
    transient RealmStore store;

    /** Removes the row, nulls links to it and takes it out of every RealmList. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by Realm, or was already deleted");
        }
        store.delete(this);
    }
}
