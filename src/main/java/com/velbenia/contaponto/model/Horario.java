package com.velbenia.contaponto.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.s0;

import java.util.Date;

/**
 * Realm model for one clock entry. The apply and read methods wrap the short accessors that the
 * proxy overrides.
 */
public class Horario extends RealmObject implements s0 {
    @PrimaryKey
    private int horarioId;
    private boolean ignorado;
    private Date entrada;
    /**
     * saida may be null while the entry is open, which HorarioDateMigration relies on.
     */
    private Date saida;
    private String nota;
    private Jornada jornada;


    /**
     * This overload and a(Jornada) share the name a, so a null argument needs a cast to pick
     * between them.
     */
    @Override
    public void a(String str) {
        nota = str;
    }

    public final void applyJornada(Jornada jornada) {
        a(jornada);
    }


    public final void applyNota(String str) {
        a(str);
    }

    @Override
    public boolean c() {
        return ignorado;
    }

    @Override
    public void b(boolean z) {
        ignorado = z;
    }

    @Override
    public void c(Date date) {
        entrada = date;
    }

    public final void applyIgnorado(boolean z) {
        b(z);
    }

    @Override
    public Date d() {
        return entrada;
    }


    @Override
    public void d(Date date) {
        saida = date;
    }

    public final void applyEntrada(Date date) {
        c(date);
    }

    public final void applySaida(Date date) {
        d(date);
    }

    @Override
    public String h() {
        return nota;
    }

    @Override
    public int k() {
        return horarioId;
    }


    @Override
    public Date m() {
        return saida;
    }

    /**
     * horarioId is the Realm primary key of this class, so two stored entries never share it.
     */
    @Override
    public void a(int i) {
        horarioId = i;
    }

    /**
     * Setting the link does not add this entry to the jornada's horarios list. Both sides are kept
     * separately.
     */
    @Override
    public void a(Jornada jornada) {
        this.jornada = jornada;
    }

    @Override
    public Jornada n() {
        return jornada;

    }

    public final int readHorarioId() {
        return k();
    }

    public final Date readEntrada() {
        return d();
    }

    public final boolean readIgnorado() {
        return c();
    }

    public final Date readSaida() {
        return m();
    }

    public final Jornada readJornada() {
        return n();
    }

    public final String readNota() {
        return h();
    }



    public Horario() {
        // Proxies need their object context injected before any accessor is used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
