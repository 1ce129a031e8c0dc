/*
 * Realm model for a period bounded by two dates and two int hours. Values change through the
 * update methods, which wrap the realmSet$ accessors. Read wrappers exist for horaInicio and
 * dataFim, while dataInicio and horaFim are reached through realmGet$ directly.
 */
package com.velbenia.contaponto.model;

import io.realm.RealmObject;
import io.realm.com_velbenia_contaponto_model_PeriodoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model. The realmGet$/realmSet$ overrides are the accessors that Realm's generated proxy
 * replaces, and the update/read methods route through them.
 */
public class Periodo extends RealmObject
        implements com_velbenia_contaponto_model_PeriodoRealmProxyInterface {
    /**
     * The hours are plain ints and default to 0, so an hour of 0 cannot be told apart from one
     * that was never set.
     */
    private int horaInicio;
    private int horaFim;
    private Date dataInicio;
    private Date dataFim;

    @Override
    public void realmSet$dataFim(Date value) {
        dataFim = value;
    }

    @Override
    public int realmGet$horaFim() {
        return horaFim;
    }

    @Override
    public Date realmGet$dataInicio() {
        return dataInicio;
    }

    @Override
    public void realmSet$dataInicio(Date value) {
        dataInicio = value;
    }

    public final void updateDataFim(Date dataFim) {
        realmSet$dataFim(dataFim);
    }


    public final void updateDataInicio(Date dataInicio) {
        realmSet$dataInicio(dataInicio);
    }

    public final void updateHoraInicio(int horaInicio) {
        realmSet$horaInicio(horaInicio);
    }


    @Override
    public int realmGet$horaInicio() {
        return horaInicio;
    }

    public final void updateHoraFim(int horaFim) {
        realmSet$horaFim(horaFim);
    }



    @Override
    public Date realmGet$dataFim() {
        return dataFim;
    }


    @Override
    public void realmSet$horaFim(int value) {
        horaFim = value;
    }

    @Override
    public void realmSet$horaInicio(int value) {
        horaInicio = value;
    }

    public final int readHoraInicio() {
        return realmGet$horaInicio();
    }

    public final Date readDataFim() {
        return realmGet$dataFim();
    }


    /**
     * Sets no fields, so a fresh unmanaged Periodo has both hours at 0 and both dates null. The
     * context is injected only when Realm builds a proxy subclass.
     */
    public Periodo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
