// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

/** Accessors of com.velbenia.contaponto.model.ConfigJornada. */
public interface com_velbenia_contaponto_model_ConfigJornadaRealmProxyInterface {
    int realmGet$cargaHoraria();
    void realmSet$cargaHoraria(int value);
    int realmGet$diaDaSemana();
    void realmSet$diaDaSemana(int value);
    int realmGet$horaIntervalo();
    void realmSet$horaIntervalo(int value);
    int realmGet$tempoIntervalo();
    void realmSet$tempoIntervalo(int value);
}
