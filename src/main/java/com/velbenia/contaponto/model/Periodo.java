package com.velbenia.contaponto.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.o0;

import java.util.Date;

/**
 * Realm model. The short-named overrides are the accessors that Realm's generated proxy replaces,
 * and the update/read methods route through them.
 */
public class Periodo extends RealmObject implements o0 {
    /**
     * horaInicio and horaFim are plain ints. Their unit and range are not checked here.
     */
    private int horaInicio;
    private int horaFim;
    private Date dataInicio;
    private Date dataFim;

    @Override
    public void a(Date date) {
        dataFim = date;
    }

    @Override
    public int g() {
        return horaFim;
    }

    @Override
    public Date e() {
        return dataInicio;
    }

    @Override
    public void e(Date date) {
        dataInicio = date;
    }

    public final void updateDataFim(Date date) {
        // Goes through the overridable setter, so that on a managed proxy the write reaches the
        // stored row and not only this field.
        a(date);
    }


    public final void updateDataInicio(Date date) {
        e(date);
    }

    public final void updateHoraInicio(int i) {
        g(i);
    }


    @Override
    public int i() {
        return horaInicio;
    }

    public final void updateHoraFim(int i) {
        d(i);
    }



    @Override
    public Date j() {
        return dataFim;
    }


    @Override
    public void d(int i) {
        horaFim = i;
    }

    @Override
    public void g(int i) {
        horaInicio = i;
    }

    public final int readHoraInicio() {
        return i();
    }

    public final Date readDataFim() {
        return j();
    }


    public Periodo() {
        // Proxies need their object context injected before any accessor is used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
