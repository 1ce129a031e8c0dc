package com.velbenia.contaponto.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.u0;

import java.util.Date;

/**
 * Realm model for one worked day, holding its entries.
 */
public class Jornada extends RealmObject implements u0 {
    private Date data;
    private boolean feriado;
    /**
     * Stays null until a list is assigned.
     */
    private RealmList<Horario> horarios;


    public final void applyFeriado(boolean z) {
        a(z);
    }

    @Override
    public void a(RealmList realmList) {
        horarios = realmList;
    }

    public final void applyData(Date date) {
        b(date);
    }

    @Override
    public void a(boolean z) {
        feriado = z;
    }

    @Override
    public boolean l() {
        return feriado;
    }

    @Override
    public void b(Date date) {
        data = date;
    }

    @Override
    public RealmList o() {
        return horarios;
    }

    @Override
    public Date p() {
        return data;
    }




    public final Date readData() {
        return p();
    }

    public final boolean readFeriado() {
        return l();
    }

    public final RealmList<Horario> readHorarios() {
        return o();
    }

    public Jornada() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new Jornada gets the current instant as its data. HorarioDateMigration later
        // resets existing rows to midnight UTC.
        b(new Date());
    }
}
