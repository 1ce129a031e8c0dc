// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import java.util.Date;

/** Accessors of com.velbenia.contaponto.model.Periodo. */
public interface com_velbenia_contaponto_model_PeriodoRealmProxyInterface {
    int realmGet$horaInicio();
    void realmSet$horaInicio(int value);
    int realmGet$horaFim();
    void realmSet$horaFim(int value);
    Date realmGet$dataInicio();
    void realmSet$dataInicio(Date value);
    Date realmGet$dataFim();
    void realmSet$dataFim(Date value);
}
