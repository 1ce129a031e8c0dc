// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import java.util.Date;

/** Accessors of com.velbenia.contaponto.model.Jornada. */
@SuppressWarnings("rawtypes")
public interface u0 {
    void a(RealmList realmList);
    void a(boolean z);
    boolean l();
    void b(Date date);
    RealmList o();
    Date p();
}
