/*
 * Clears the saída of one horario, leaving it with only an entrada, then refreshes the widget and
 * the alarms for its day. limparSaida resolves the horario by id, reads its jornada date, sets the
 * saída to null in a Realm transaction, forces the main widget to redraw and returns the result of
 * AlarmScheduler.scheduleForDate for that date.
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

public final class LimparSaida {
    private final HorarioDao horarioDAO;

    public LimparSaida(HorarioDao horarioDAO) {
        this.horarioDAO = horarioDAO;
    }

    // Default-argument constructor: bit 1 of defaults selects the Realm-backed DAO
    public LimparSaida(HorarioDao horarioDAO, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? new RealmScheduleRepository() : horarioDAO);
    }

    public LimparSaida() {
        this(new RealmScheduleRepository());
    }

    public final String limparSaida(Context context, int horarioId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            final Horario horario = horarioDAO.getHorarioById(horarioId);
            if (horario == null) {
                // An unknown id or a horario without a jornada raises NullPointerException before
                // the transaction, so the saída stays as it was.
                throw null;
            }
            Jornada jornada = horario.readJornada();
            if (jornada == null) {
                throw null;
            }
            // The method takes no date, so alarms are rescheduled for the jornada's local date,
            // derived from its UTC-stored value.
            LocalDate utcToLocalDate = DateUtilsKt.utcToLocalDate(jornada.readData());
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm realm) {
                    horario.applySaida(null);
                }
            });
            // The widget is refreshed only after the transaction commits; a failing write throws
            // out of executeTransaction and skips both updates.
            MainWidgetProvider.Companion.forceUpdate(context);
            String scheduleForDate = new AlarmScheduler().scheduleForDate(context, utcToLocalDate);
            return scheduleForDate;
        }
    }
}
