/*
 * Records punches through RegistrarPonto, then reads each day's balance two ways: from the one-day
 * period summary that ResumoJornadaService builds, and from JornadaMapper applied to the stored
 * Jornada. The tests pin down where the two agree and where they part. They agree that a holiday
 * or a day without workload keeps its worked time as balance and that ignored records are left
 * out. They part on an open record, which only the summary counts up to now. A last test checks
 * how the expected exit is derived from the time still missing.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velbenia.contaponto.horario.usecase.AlterarStatus;
import com.velbenia.contaponto.horario.usecase.RegistrarPonto;
import com.velbenia.contaponto.mapping.JornadaMapper;
import com.velbenia.contaponto.mapping.ResumoJornadaService;
import com.velbenia.contaponto.model2.WorkDay;
import com.velbenia.contaponto.persistence.jornada.JornadaEditor;
import com.velbenia.contaponto.repository.realm.RealmWorkdayRepository;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Balances as ResumoJornadaService joins JornadaMapper and ResumoJornadaMapper for the summaries. */
@RunWith(RobolectricTestRunner.class)
public class BalanceRulesTest {

    static final LocalDate MONDAY = SummaryTest.MONDAY;
    static final LocalDate TUESDAY = MONDAY.plusDays(1);
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each punch closes the day's open record if it has one, or else opens a new record at the
     * given time; the tests rely on this alternation.
     */
    void punch(LocalDate date, int hour, int minute) {
        new RegistrarPonto().registrarPonto(app, date, new LocalTime(hour, minute));
    }

    WorkDay day(LocalDate date) {
        // A period from date to date is expected to hold just that day, so the first element is
        // the one asked for.
        return new ResumoJornadaService().buildPeriodSummary(app, date, date).getDays().get(0);
    }

    Minutes jornadaBalance(LocalDate date) {
        return new JornadaMapper().map(new RealmWorkdayRepository().findJornada(date)).getSaldo();
    }

    @Test
    public void holidayAndADayWithoutWorkloadKeepTheWorkedTimeAsBalance() {
        LocalDate saturday = MONDAY.plusDays(5);
        punch(MONDAY, 8, 0);
        punch(MONDAY, 12, 0);
        punch(TUESDAY, 22, 0);
        punch(TUESDAY, 2, 0); // rolls to Wednesday: 4 h
        punch(saturday, 9, 0);
        punch(saturday, 11, 0);
        // Marks MONDAY as a holiday, so its 4 h of work count fully: +04:00 and 240 minutes, with
        // no expected exit left.
        new JornadaEditor().updateDay(MONDAY, true);

        assertEquals("+04:00", day(MONDAY).formatBalance());
        assertEquals("00:00", day(MONDAY).formatExpectedExit());
        assertEquals(Minutes.minutes(240), jornadaBalance(MONDAY));
        assertEquals("04:00", day(TUESDAY).formatWorkedTime());
        // Tuesday has 240 worked minutes, and the -240 balance shows a 480-minute workload behind
        // it.
        assertEquals("-04:00", day(TUESDAY).formatBalance());
        assertEquals(Minutes.minutes(-240), jornadaBalance(TUESDAY));
        // Saturday has no workload here, so its 2 h stand as +02:00.
        assertEquals("+02:00", day(saturday).formatBalance());
        assertEquals(Minutes.minutes(120), jornadaBalance(saturday));
    }

    @Test
    public void ignoredRecordsAreLeftOutAndAnOpenRecordCountsUntilNow() {
        punch(MONDAY, 8, 0);
        punch(MONDAY, 12, 0);
        int first = new RealmWorkdayRepository().findJornada(MONDAY).readHorarios().get(0).readHorarioId();
        punch(MONDAY, 13, 0);
        punch(MONDAY, 15, 0);
        // Ignores the 08:00-12:00 record; only 13:00-15:00 is left, and 120 - 480 = -360 minutes.
        new AlterarStatus().alterarStatus(app, first, true);
        assertEquals("-06:00", day(MONDAY).formatBalance());
        assertEquals(Minutes.minutes(-360), jornadaBalance(MONDAY));
        assertFalse(day(MONDAY).isPending());

        punch(MONDAY, 16, 0); // left open: counted up to now in the summary, not by JornadaMapper
        LocalDateTime entrada = MONDAY.toLocalDateTime(new LocalTime(16, 0));
        // before and after bracket the summary call because the open 16:00 record keeps growing
        // with the clock; each adds the 120 closed minutes to the span from 16:00 to now.
        int before = 120 + Minutes.minutesBetween(entrada, LocalDateTime.now()).getMinutes();
        WorkDay open = day(MONDAY);
        int after = 120 + Minutes.minutesBetween(entrada, LocalDateTime.now()).getMinutes();
        assertTrue(open.getWorkedTime().getMinutes() >= before && open.getWorkedTime().getMinutes() <= after);
        assertTrue(open.isPending()); // pending record
        // JornadaMapper skips the open record, so its balance stays at -360.
        assertEquals(Minutes.minutes(-360), jornadaBalance(MONDAY));
    }

    @Test
    public void expectedExitAddsTheMissingWorkloadToTheLastEntrada() {
        punch(MONDAY, 8, 0);
        assertEquals("17:00", day(MONDAY).formatExpectedExit()); // one record: the break is still ahead

        punch(TUESDAY, 7, 0);
        punch(TUESDAY, 12, 0);
        punch(TUESDAY, 12, 30);
        // Tuesday's closed 07:00-12:00 gives 300 minutes, 180 short of 480, and 12:30 + 180 min =
        // 15:30.
        assertEquals("15:30", day(TUESDAY).formatExpectedExit());
        punch(TUESDAY, 18, 0);
        punch(TUESDAY, 19, 0); // the workload is met before 19:00: the exit stays
        // By now 07:00-12:00 and 12:30-18:00 give 630 minutes, over the workload, yet the exit is
        // still reported as 15:30.
        assertEquals("15:30", day(TUESDAY).formatExpectedExit());
    }
}
