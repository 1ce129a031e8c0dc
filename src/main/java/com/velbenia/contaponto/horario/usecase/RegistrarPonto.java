/*
 * Records a clock punch for a given date and time. registrarPonto asks the HorarioDao for a
 * horario on that date still waiting for its saída; if one exists the punch closes it, otherwise
 * the punch opens a new horario and creates the day's jornada when none exists. Either path checks
 * through OverlapChecker that the resulting interval is free and throws BackupException with the
 * conflict message if not. It then writes inside a Realm transaction, forces the main widget to
 * redraw and returns what AlarmScheduler.scheduleForDate reports for the date.
 */
package com.velbenia.contaponto.horario.usecase;

import android.content.Context;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.dao.HorarioDao;
import com.velbenia.contaponto.dao.JornadaDAO;
import com.velbenia.contaponto.repository.realm.RealmScheduleRepository;
import com.velbenia.contaponto.repository.realm.RealmWorkdayRepository;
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

public final class RegistrarPonto {
    private final JornadaDAO jornadaDAO;
    private final HorarioDao horarioDAO;

    public RegistrarPonto(JornadaDAO jornadaDAO, HorarioDao horarioDAO) {
        this.jornadaDAO = jornadaDAO;
        this.horarioDAO = horarioDAO;
    }

    // Default-argument constructor: bits 1 and 2 of defaults select the Realm-backed DAOs
    public RegistrarPonto(JornadaDAO jornadaDAO, HorarioDao horarioDAO, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? new RealmWorkdayRepository() : jornadaDAO,
                (defaults & 2) != 0 ? new RealmScheduleRepository() : horarioDAO);
    }

    public RegistrarPonto() {
        this(new RealmWorkdayRepository(), new RealmScheduleRepository());
    }

    public final String registrarPonto(Context context, final LocalDate localDate, final LocalTime localTime) {
        try (Realm realm = Realm.getDefaultInstance()) {
            final Horario findSaidaHorario = horarioDAO.findSaidaHorario(localDate);
            if (findSaidaHorario != null) {
                Date readEntrada = findSaidaHorario.readEntrada();
                if (readEntrada == null) {
                    // An open horario with no entrada raises NullPointerException here; the catch
                    // below rethrows it as is.
                    throw null;
                }
                LocalDateTime localDateTime = DateUtilsKt.utcToLocalDateTime(readEntrada);
                LocalDateTime saidaInformada = localDate.toLocalDateTime(localTime);
                // A saída earlier than the entrada falls on the following day
                final LocalDateTime saida = saidaInformada.isBefore(localDateTime) ? saidaInformada.plusDays(1) : saidaInformada;
                int id = findSaidaHorario.readHorarioId();
                Jornada jornada = findSaidaHorario.readJornada();
                if (jornada == null) {
                    throw null;
                } else if (!OverlapChecker.isIntervalFree(realm, id, jornada.readData(), findSaidaHorario.readEntrada(), DateUtilsKt.localDateTimeToUtc(saida))) {
                    throw new BackupException(context.getString(R.string.erro_horario_em_conflito));
                } else {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public final void execute(Realm realm) {
                            findSaidaHorario.applySaida(DateUtilsKt.localDateTimeToUtc(saida));
                        }
                    });
                }
            } else {
                // The id is taken before the transaction, so the overlap check and the created
                // horario use the same value.
                final int nextHorarioId = horarioDAO.nextHorarioId();
                // A new horario has no end yet, so the interval is checked from the punch time on
                // the given date with a null saída.
                if (!OverlapChecker.isIntervalFree(realm, nextHorarioId, DateUtilsKt.localDateToUtc(localDate), DateUtilsKt.combineToUtc(localDate, localTime), null)) {
                    throw new BackupException(context.getString(R.string.erro_horario_em_conflito));
                }
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public final void execute(Realm realm) {
                        // Jornada lookup and creation share the transaction with the horario
                        // creation, so a failure undoes both.
                        Jornada findJornada = jornadaDAO.findJornada(localDate);
                        if (findJornada == null) {
                            findJornada = jornadaDAO.createJornada(localDate);
                        }
                        horarioDAO.createHorario(nextHorarioId, findJornada, localTime);
                    }
                });
            }
            MainWidgetProvider.Companion.forceUpdate(context);
            // Alarms are rescheduled for the given localDate even when the saída was moved to the
            // next day.
            return new AlarmScheduler().scheduleForDate(context, localDate);
        } catch (Throwable th) {
            // The BackupException and NullPointerException above leave unchanged; the Realm has
            // already been closed by try-with-resources when this catch runs.
            throw sneakyThrow(th);
        }
    }

    // Lets a checked exception pass without a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
