// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import com.velbenia.contaponto.model.Jornada;

import java.util.Date;

/** Accessors of com.velbenia.contaponto.model.Horario. */
public interface com_velbenia_contaponto_model_HorarioRealmProxyInterface {
    int realmGet$horarioId();
    void realmSet$horarioId(int value);
    boolean realmGet$ignorado();
    void realmSet$ignorado(boolean value);
    Date realmGet$entrada();
    void realmSet$entrada(Date value);
    Date realmGet$saida();
    void realmSet$saida(Date value);
    String realmGet$nota();
    void realmSet$nota(String value);
    Jornada realmGet$jornada();
    void realmSet$jornada(Jornada value);
}
