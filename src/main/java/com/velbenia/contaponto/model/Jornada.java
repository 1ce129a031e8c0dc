/*
 * Realm model for one day: a date, a holiday flag and a RealmList of its Horario entries. The
 * apply and read methods go through the realmGet$/realmSet$ accessors, so a managed proxy can
 * serve them from storage. horarios has a read method but no apply method.
 */
package com.velbenia.contaponto.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_velbenia_contaponto_model_JornadaRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Jornada extends RealmObject
        implements com_velbenia_contaponto_model_JornadaRealmProxyInterface {
    /**
     * HorarioDateMigration sets this to midnight UTC of an entry's day, while the constructor
     * starts it at the current instant, time of day included.
     */
    private Date data;
    private boolean feriado;
    private RealmList<Horario> horarios;


    public final void applyFeriado(boolean feriado) {
        realmSet$feriado(feriado);
    }

    @Override
    public void realmSet$horarios(RealmList<Horario> value) {
        horarios = value;
    }

    public final void applyData(Date data) {
        realmSet$data(data);
    }

    @Override
    public void realmSet$feriado(boolean value) {
        feriado = value;
    }

    @Override
    public boolean realmGet$feriado() {
        return feriado;
    }

    @Override
    public void realmSet$data(Date value) {
        data = value;
    }

    @Override
    public RealmList<Horario> realmGet$horarios() {
        return horarios;
    }

    @Override
    public Date realmGet$data() {
        return data;
    }




    public final Date readData() {
        return realmGet$data();
    }

    public final boolean readFeriado() {
        return realmGet$feriado();
    }

    public final RealmList<Horario> readHorarios() {
        return realmGet$horarios();
    }

    public Jornada() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Runs after the context is injected, so a proxy receives the value through its own
        // setter.
        realmSet$data(new Date());
    }
}
