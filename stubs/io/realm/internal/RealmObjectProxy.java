// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm.internal;

/** Marker for generated proxies; nothing implements it in this stand-in. */
public interface RealmObjectProxy {
    /**
     * Realm's RealmObjectProxy also declares realmGet$proxyState(); this one does not.
     */
    void realm$injectObjectContext();
}
