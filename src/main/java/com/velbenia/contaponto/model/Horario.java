/*
 * Stores one clock entry: a primary-key id, entrada and saida times, a note, an ignored flag and a
 * link to the owning Jornada. Callers change values through the apply methods and read them
 * through the read methods. horarioId is the one field with a read method but no apply method.
 */
package com.velbenia.contaponto.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_velbenia_contaponto_model_HorarioRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model for one clock entry. The apply and read methods wrap the accessors that Realm's
 * generated proxy overrides.
 */
public class Horario extends RealmObject
        implements com_velbenia_contaponto_model_HorarioRealmProxyInterface {
    @PrimaryKey
    private int horarioId;
    private boolean ignorado;
    /**
     * HorarioDateMigration reads entrada with no null check but reads saida only after isNull, so
     * saida is the one of the two that may be stored as null.
     */
    private Date entrada;
    private Date saida;
    private String nota;
    /**
     * applyJornada sets only this side of the link. The entry is not added to the Jornada's
     * horarios list here, so keeping the two in step is up to the caller.
     */
    private Jornada jornada;


    @Override
    public void realmSet$nota(String value) {
        nota = value;
    }

    public final void applyJornada(Jornada jornada) {
        realmSet$jornada(jornada);
    }


    public final void applyNota(String nota) {
        realmSet$nota(nota);
    }

    @Override
    public boolean realmGet$ignorado() {
        return ignorado;
    }

    @Override
    public void realmSet$ignorado(boolean value) {
        ignorado = value;
    }

    @Override
    public void realmSet$entrada(Date value) {
        entrada = value;
    }

    public final void applyIgnorado(boolean ignorado) {
        realmSet$ignorado(ignorado);
    }

    @Override
    public Date realmGet$entrada() {
        return entrada;
    }


    @Override
    public void realmSet$saida(Date value) {
        saida = value;
    }

    public final void applyEntrada(Date entrada) {
        realmSet$entrada(entrada);
    }

    public final void applySaida(Date saida) {
        realmSet$saida(saida);
    }

    @Override
    public String realmGet$nota() {
        return nota;
    }

    @Override
    public int realmGet$horarioId() {
        return horarioId;
    }


    @Override
    public Date realmGet$saida() {
        return saida;
    }

    /**
     * horarioId is the Realm primary key of this class, so two stored entries never share it.
     */
    @Override
    public void realmSet$horarioId(int value) {
        horarioId = value;
    }

    @Override
    public void realmSet$jornada(Jornada value) {
        jornada = value;
    }

    @Override
    public Jornada realmGet$jornada() {
        return jornada;

    }

    public final int readHorarioId() {
        return realmGet$horarioId();
    }

    public final Date readEntrada() {
        return realmGet$entrada();
    }

    public final boolean readIgnorado() {
        return realmGet$ignorado();
    }

    public final Date readSaida() {
        return realmGet$saida();
    }

    public final Jornada readJornada() {
        return realmGet$jornada();
    }

    public final String readNota() {
        return realmGet$nota();
    }



    /**
     * No field gets a value here, so a new unmanaged entry has horarioId 0, ignorado false, and
     * null dates, note and jornada until the apply methods run.
     */
    public Horario() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
