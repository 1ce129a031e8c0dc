// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

/** Accessors of com.velbenia.contaponto.model.ConfigJornada. */
public interface q0 {
    void b(int i);
    void c(int i);
    void e(int i);
    void f(int i);
    int f();
    int q();
    int r();
    int s();
}
