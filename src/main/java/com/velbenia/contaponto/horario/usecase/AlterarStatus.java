/*
 * Marks one horario as ignored or not ignored, then refreshes what depends on it. alterarStatus
 * looks the horario up through the injected HorarioDao, reads the date of its jornada, writes the
 * flag inside a Realm transaction, forces the main widget to redraw and returns what
 * AlarmScheduler.scheduleForDate reports for that date. The Realm instance is closed by
 * try-with-resources only after scheduling has run.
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

public final class AlterarStatus {
    private final HorarioDao horarioDAO;

    public AlterarStatus(HorarioDao horarioDAO) {
        this.horarioDAO = horarioDAO;
    }

    // Default-argument constructor: bit 1 of defaults selects the Realm-backed DAO
    public AlterarStatus(HorarioDao horarioDAO, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? new RealmScheduleRepository() : horarioDAO);
    }

    public AlterarStatus() {
        this(new RealmScheduleRepository());
    }

    public final String alterarStatus(Context context, int horarioId, final boolean ignorado) {
        try (Realm realm = Realm.getDefaultInstance()) {
            final Horario horario = horarioDAO.getHorarioById(horarioId);
            if (horario == null) {
                // An unknown id raises NullPointerException here, as does a horario with no
                // jornada below, before any write, so nothing is changed.
                throw null;
            }
            Jornada jornada = horario.readJornada();
            if (jornada == null) {
                throw null;
            }
            // The jornada date is stored in UTC and converted to a LocalDate; that day's alarms
            // are the ones rescheduled.
            LocalDate utcToLocalDate = DateUtilsKt.utcToLocalDate(jornada.readData());
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm realm) {
                    horario.applyIgnorado(ignorado);
                }
            });
            MainWidgetProvider.Companion.forceUpdate(context);
            return new AlarmScheduler().scheduleForDate(context, utcToLocalDate);
        }
    }
}
