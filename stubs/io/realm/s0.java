// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import com.velbenia.contaponto.model.Jornada;

import java.util.Date;

/** Accessors of com.velbenia.contaponto.model.Horario. */
public interface s0 {
    void a(String str);
    void a(int i);
    void a(Jornada jornada);
    void b(boolean z);
    boolean c();
    void c(Date date);
    Date d();
    void d(Date date);
    String h();
    int k();
    Date m();
    Jornada n();
}
