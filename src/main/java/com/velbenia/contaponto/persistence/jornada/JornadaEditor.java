package com.velbenia.contaponto.persistence.jornada;

import com.velbenia.contaponto.dao.JornadaDAO;
import com.velbenia.contaponto.repository.realm.RealmWorkdayRepository;
import com.velbenia.contaponto.model.Jornada;

import io.realm.Realm;

import org.joda.time.LocalDate;

/**
 * Model-layer class for edition of a journey's data
 */
public final class JornadaEditor {

    private final JornadaDAO dao;

    /**
     * Any JornadaDAO can be injected here; the no-argument constructor falls back to the
     * Realm-backed repository.
     */
    public JornadaEditor(JornadaDAO jornadaDAO) {
        this.dao = jornadaDAO;
    }

    public JornadaEditor() {
        this(new RealmWorkdayRepository());
    }

    /**
     * Updates a days Feriado flag. If the journey does not exist it will be created
     *
     * @param data    data to be updated
     * @param feriado Feriado flag value
     */
    public final void updateDay(LocalDate data, boolean feriado) {
        // The Realm instance is closed when the block exits, after the transaction has committed
        // or rolled back.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {

                @Override
                public final void execute(Realm transactionRealm) {
                    // Lookup and creation run inside one transaction, so the find-or-create and
                    // the flag change commit together.
                    Jornada jornada = dao.findJornada(data);

                    if (jornada == null) {
                        jornada = dao.createJornada(data);
                    }

                    jornada.applyFeriado(feriado);
                }

            });
        }
    }

}
