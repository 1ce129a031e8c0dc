/*
 * Sets or clears the free-text note of one horario inside a single Realm transaction, with the
 * lookup done through the injected HorarioDao.
 */
package com.velbenia.contaponto.horario.usecase;

import com.velbenia.contaponto.dao.HorarioDao;
import com.velbenia.contaponto.repository.realm.RealmScheduleRepository;
import com.velbenia.contaponto.model.Horario;

import io.realm.Realm;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EditarNota {
    private final HorarioDao horarioDAO;

    public EditarNota(HorarioDao horarioDAO) {
        this.horarioDAO = horarioDAO;
    }

    // Default-argument constructor: bit 1 of defaults selects the Realm-backed DAO
    public EditarNota(HorarioDao horarioDAO, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? new RealmScheduleRepository() : horarioDAO);
    }

    public EditarNota() {
        this(new RealmScheduleRepository());
    }

    public final void alterarNota(final int horarioId, final String nota) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm realm) {
                    // The lookup runs inside the transaction; an unknown id is skipped without
                    // error and nothing is written.
                    Horario horario = horarioDAO.getHorarioById(horarioId);
                    if (horario != null) {
                        // An empty string clears the note by storing null, so "" becomes null
                        // while "x" is kept; a null nota throws NullPointerException here and the
                        // transaction is cancelled.
                        horario.applyNota(nota.length() == 0 ? null : nota);
                    }
                }
            });
        }
    }
}
