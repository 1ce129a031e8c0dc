// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import java.util.Date;

/** Accessors of com.velbenia.contaponto.model.Periodo. */
public interface o0 {
    void a(Date date);
    Date e();
    void e(Date date);
    Date j();
    int g();
    void g(int i);
    int i();
    void d(int i);
}
