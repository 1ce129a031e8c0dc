/*
 * Sets the saída of an existing horario from a date and time, moving it to the next day when it
 * would fall before the entrada, so a shift can cross midnight. definirSaidaVirada resolves the
 * horario by id, derives the local saída and checks the entrada-to-saída interval with
 * OverlapChecker. It throws BackupException with the conflict message when that interval is taken.
 * Otherwise it writes the saída in a Realm transaction, refreshes the main widget and returns what
 * AlarmScheduler.scheduleForDate reports for the given date.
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
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public final class SaidaComVirada {
    private final HorarioDao horarioDAO;

    public SaidaComVirada(HorarioDao horarioDAO) {
        this.horarioDAO = horarioDAO;
    }

    // Default-argument constructor: bit 1 of defaults selects the Realm-backed DAO
    public SaidaComVirada(HorarioDao horarioDAO, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? new RealmScheduleRepository() : horarioDAO);
    }

    public SaidaComVirada() {
        this(new RealmScheduleRepository());
    }

    public final String definirSaidaVirada(Context context, int horarioId, LocalDate localDate, LocalTime localTime) {
        try (Realm realm = Realm.getDefaultInstance()) {
            final Horario horario = horarioDAO.getHorarioById(horarioId);
            if (horario == null) {
                // An unknown id, a missing entrada or a missing jornada raises
                // NullPointerException before any write; the catch rethrows it unchanged.
                throw null;
            }
            Date readEntrada = horario.readEntrada();
            if (readEntrada == null) {
                throw null;
            }
            LocalDateTime localDateTime = DateUtilsKt.utcToLocalDateTime(readEntrada);
            LocalDateTime saidaInformada = localDate.toLocalDateTime(localTime);
            // A saída earlier than the entrada falls on the following day
            final LocalDateTime saidaLocal = saidaInformada.isBefore(localDateTime) ? saidaInformada.plusDays(1) : saidaInformada;
            int id = horario.readHorarioId();
            Jornada jornada = horario.readJornada();
            if (jornada == null) {
                throw null;
            }
            // Nothing is written when the interval collides, so the horario keeps its previous
            // saída.
            if (!OverlapChecker.isIntervalFree(realm, id, jornada.readData(), horario.readEntrada(), DateUtilsKt.localDateTimeToUtc(saidaLocal))) {
                throw new BackupException(context.getString(R.string.erro_horario_em_conflito));
            }
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm realm) {
                    horario.applySaida(DateUtilsKt.localDateTimeToUtc(saidaLocal));
                }
            });
            MainWidgetProvider.Companion.forceUpdate(context);
            // Alarms follow the localDate argument, not the following day, even when the saída was
            // shifted.
            return new AlarmScheduler().scheduleForDate(context, localDate);
        } catch (Throwable th) {
            // The Realm is closed before this catch runs, so a rethrown exception leaves no
            // instance open.
            throw sneakyThrow(th);
        }
    }

    // Lets a checked exception pass without a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
