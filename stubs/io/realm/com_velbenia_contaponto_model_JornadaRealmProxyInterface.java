// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import com.velbenia.contaponto.model.Horario;

import java.util.Date;

/** Accessors of com.velbenia.contaponto.model.Jornada. */
public interface com_velbenia_contaponto_model_JornadaRealmProxyInterface {
    Date realmGet$data();
    void realmSet$data(Date value);
    boolean realmGet$feriado();
    void realmSet$feriado(boolean value);
    RealmList<Horario> realmGet$horarios();
    void realmSet$horarios(RealmList<Horario> value);
}
