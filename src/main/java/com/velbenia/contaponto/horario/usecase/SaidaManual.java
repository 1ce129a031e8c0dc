/*
 * Changes the entrada of an existing horario to a given date and time after checking that the new
 * interval is free. definirSaida combines the date and time into a UTC Date, resolves the horario
 * by id and asks OverlapChecker whether the span from that Date to the horario's current saída is
 * free for its jornada date. It throws BackupException with the conflict message when it is not.
 * Otherwise it stores the Date as the entrada in a Realm transaction, refreshes the main widget
 * and reschedules alarms for the given date.
 */
package com.velbenia.contaponto.horario.usecase;

import android.content.Context;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.dao.HorarioDao;
import com.velbenia.contaponto.repository.realm.RealmScheduleRepository;
import com.velbenia.contaponto.persistence.BackupException;
import com.velbenia.contaponto.persistence.OverlapChecker;
import com.velbenia.contaponto.alarm.AlarmScheduler;
import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.util.DateUtilsKt;
import com.velbenia.contaponto.view.widget.MainWidgetProvider;

import io.realm.Realm;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public final class SaidaManual {
    private final HorarioDao horarioDAO;

    public SaidaManual(HorarioDao horarioDAO) {
        this.horarioDAO = horarioDAO;
    }

    // Default-argument constructor: bit 1 of defaults selects the Realm-backed DAO
    public SaidaManual(HorarioDao horarioDAO, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? new RealmScheduleRepository() : horarioDAO);
    }

    public SaidaManual() {
        this(new RealmScheduleRepository());
    }

    public final String definirSaida(Context context, int horarioId, LocalDate localDate, LocalTime localTime) {
        try (Realm realm = Realm.getDefaultInstance()) {
            final Horario horario = horarioDAO.getHorarioById(horarioId);
            // The date and time are combined exactly as given; no next-day shift is applied here.
            final Date date = DateUtilsKt.combineToUtc(localDate, localTime);
            if (horario == null) {
                // An unknown id or a horario with no jornada raises NullPointerException, which
                // the catch below rethrows unchanged.
                throw null;
            }
            int id = horario.readHorarioId();
            Jornada jornada = horario.readJornada();
            if (jornada == null) {
                throw null;
            }
            // The horario's current saída is the end of the checked interval; after the saída has
            // been cleared it is null, as for an open horario.
            if (!OverlapChecker.isIntervalFree(realm, id, jornada.readData(), date, horario.readSaida())) {
                throw new BackupException(context.getString(R.string.erro_horario_em_conflito));
            }
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm realm) {
                    horario.applyEntrada(date);
                }
            });
            MainWidgetProvider.Companion.forceUpdate(context);
            return new AlarmScheduler().scheduleForDate(context, localDate);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Lets a checked exception pass without a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
