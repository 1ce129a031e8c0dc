/*
 * Realm model holding one work-day setting keyed by diaDaSemana, with cargaHoraria, tempoIntervalo
 * and horaIntervalo as plain ints. Each apply, read and has method goes through the
 * realmGet$/realmSet$ accessors. That lets the same code work on an unmanaged instance, which uses
 * the fields, and on a Realm proxy, which overrides the accessors.
 */
package com.velbenia.contaponto.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_velbenia_contaponto_model_ConfigJornadaRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ConfigJornada extends RealmObject
        implements com_velbenia_contaponto_model_ConfigJornadaRealmProxyInterface {
    private int cargaHoraria;
    /**
     * Only one stored row can exist per diaDaSemana value. There is no apply method for it, so
     * after construction it changes only through realmSet$diaDaSemana.
     */
    @PrimaryKey
    private int diaDaSemana;
    private int horaIntervalo;
    private int tempoIntervalo;


    @Override
    public void realmSet$diaDaSemana(int value) {
        diaDaSemana = value;
    }

    @Override
    public int realmGet$cargaHoraria() {
        return cargaHoraria;
    }

    @Override
    public void realmSet$cargaHoraria(int value) {
        cargaHoraria = value;
    }

    @Override
    public void realmSet$tempoIntervalo(int value) {
        tempoIntervalo = value;
    }

    @Override
    public void realmSet$horaIntervalo(int value) {
        horaIntervalo = value;
    }


    public final void applyCargaHoraria(int cargaHoraria) {
        realmSet$cargaHoraria(cargaHoraria);
    }

    public final void applyHoraIntervalo(int horaIntervalo) {
        realmSet$horaIntervalo(horaIntervalo);
    }


    public final void applyTempoIntervalo(int tempoIntervalo) {
        realmSet$tempoIntervalo(tempoIntervalo);
    }

    @Override
    public int realmGet$tempoIntervalo() {
        return tempoIntervalo;
    }

    public final int readTempoIntervalo() {
        return realmGet$tempoIntervalo();
    }

    /**
     * Zero counts as not set: tempoIntervalo 0 gives false and 60 gives true, so a stored 0 cannot
     * be told apart from an absent value.
     */
    public final boolean hasTempoIntervalo() {
        return realmGet$tempoIntervalo() != 0;
    }

    @Override
    public int realmGet$diaDaSemana() {
        return diaDaSemana;
    }

    @Override
    public int realmGet$horaIntervalo() {
        return horaIntervalo;
    }

    public final int readCargaHoraria() {
        return realmGet$cargaHoraria();
    }


    public final int readDiaDaSemana() {
        return realmGet$diaDaSemana();
    }

    public final int readHoraIntervalo() {
        return realmGet$horaIntervalo();
    }

    /**
     * Applies the same zero-means-unset rule to cargaHoraria.
     */
    public final boolean hasCargaHoraria() {
        return realmGet$cargaHoraria() != 0;
    }


    /**
     * Realm needs a no-argument constructor; the context is injected only when the instance is a
     * proxy subclass.
     */
    public ConfigJornada() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The context is injected first, so the realmSet$ calls that follow run against a proxy that
     * already has it. All four values go through realmSet$, so a proxy stores them instead of the
     * plain fields.
     */
    public ConfigJornada(int diaDaSemana, int cargaHoraria, int tempoIntervalo, int horaIntervalo) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$diaDaSemana(diaDaSemana);
        realmSet$cargaHoraria(cargaHoraria);
        realmSet$tempoIntervalo(tempoIntervalo);
        realmSet$horaIntervalo(horaIntervalo);
    }
}
