package com.velbenia.contaponto.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.q0;

/**
 * Realm model for one weekday's schedule. diaDaSemana is the primary key, as set up in
 * ConfigJornadaMigration.
 */
public class ConfigJornada extends RealmObject implements q0 {
    private int cargaHoraria;
    @PrimaryKey
    private int diaDaSemana;
    private int horaIntervalo;
    private int tempoIntervalo;


    @Override
    public void b(int i) {
        diaDaSemana = i;
    }

    @Override
    public int f() {
        return cargaHoraria;
    }

    @Override
    public void c(int i) {
        cargaHoraria = i;
    }

    @Override
    public void e(int i) {
        tempoIntervalo = i;
    }

    @Override
    public void f(int i) {
        horaIntervalo = i;
    }


    public final void applyCargaHoraria(int i) {
        c(i);
    }

    public final void applyHoraIntervalo(int i) {
        f(i);
    }


    public final void applyTempoIntervalo(int i) {
        e(i);
    }

    @Override
    public int q() {
        return tempoIntervalo;
    }

    public final int readTempoIntervalo() {
        return q();
    }

    /**
     * A value of 0 means the field is unset. There is no separate null flag for these ints.
     */
    public final boolean hasTempoIntervalo() {
        return q() != 0;
    }

    @Override
    public int r() {
        return diaDaSemana;
    }

    @Override
    public int s() {
        return horaIntervalo;
    }

    public final int readCargaHoraria() {
        return f();
    }


    public final int readDiaDaSemana() {
        return r();
    }

    public final int readHoraIntervalo() {
        return s();
    }

    /**
     * A value of 0 means the field is unset. There is no separate null flag for these ints.
     */
    public final boolean hasCargaHoraria() {
        return f() != 0;
    }


    public ConfigJornada() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Values go through the setters after context injection, so the setters are never called on an
     * unprepared proxy.
     */
    public ConfigJornada(int diaDaSemana, int cargaHoraria, int tempoIntervalo, int horaIntervalo) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Sets the key field. Two objects with the same day collide once stored.
        b(diaDaSemana);
        c(cargaHoraria);
        e(tempoIntervalo);
        f(horaIntervalo);
    }
}
