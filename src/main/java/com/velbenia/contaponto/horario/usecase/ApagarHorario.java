/*
 * Deletes one horario, then refreshes the widget and the alarms for its day. apagarHorario looks
 * the horario up by id, captures its jornada date, removes the object inside a Realm transaction,
 * forces the main widget to redraw and returns the result of AlarmScheduler.scheduleForDate for
 * the captured date. The Realm instance stays open until scheduling finishes.
 */
package com.velbenia.contaponto.horario.usecase;

import android.content.Context;

import com.velbenia.contaponto.dao.HorarioDao;
import com.velbenia.contaponto.repository.realm.RealmScheduleRepository;
import com.velbenia.contaponto.alarm.AlarmScheduler;
import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.util.DateUtilsKt;
import com.velbenia.contaponto.view.widget.MainWidgetProvider;

import io.realm.Realm;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.LocalDate;

public final class ApagarHorario {
    private final HorarioDao horarioDAO;

    public ApagarHorario(HorarioDao horarioDAO) {
        this.horarioDAO = horarioDAO;
    }

    // Default-argument constructor: bit 1 of defaults selects the Realm-backed DAO
    public ApagarHorario(HorarioDao horarioDAO, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? new RealmScheduleRepository() : horarioDAO);
    }

    public ApagarHorario() {
        this(new RealmScheduleRepository());
    }

    public final String apagarHorario(Context context, int horarioId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            final Horario horario = horarioDAO.getHorarioById(horarioId);
            if (horario == null) {
                // An unknown id or a horario without a jornada raises NullPointerException here,
                // before anything is deleted.
                throw null;
            }
            Jornada jornada = horario.readJornada();
            if (jornada == null) {
                throw null;
            }
            // The date has to be read before the transaction, because a Realm object deleted from
            // the store can no longer be read afterwards.
            LocalDate utcToLocalDate = DateUtilsKt.utcToLocalDate(jornada.readData());
            // executeTransaction commits the deletion or cancels it if the block throws, so the
            // widget and alarm updates below run only after a committed delete.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm realm) {
                    horario.deleteFromRealm();
                }
            });
            MainWidgetProvider.Companion.forceUpdate(context);
            String scheduleForDate = new AlarmScheduler().scheduleForDate(context, utcToLocalDate);
            return scheduleForDate;
        }
    }
}
