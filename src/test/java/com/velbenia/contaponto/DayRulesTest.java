/*
 * Exercises the rules beneath the day screen without its UI: OverlapChecker deciding whether an
 * interval is free among one day's records, RegistrarPonto deciding whether a punch closes an open
 * record or opens one, and the manual and roll-over saída use cases. Times are built with
 * combineToUtc, the same wall-clock-as-UTC form the records are stored in, so stored values
 * compare directly. Records are read back through DayScreenTest.stored, sorted by entrada, which
 * is why indexes 0 and 1 name the earlier and the later record.
 */
package com.velbenia.contaponto;

import static com.velbenia.contaponto.DayScreenTest.MONDAY;
import static com.velbenia.contaponto.DayScreenTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.velbenia.contaponto.horario.usecase.RegistrarPonto;
import com.velbenia.contaponto.horario.usecase.SaidaComVirada;
import com.velbenia.contaponto.horario.usecase.SaidaManual;
import com.velbenia.contaponto.persistence.OverlapChecker;
import com.velbenia.contaponto.util.DateUtilsKt;

import io.realm.Realm;

import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the day screen: overlaps, the open/close decision, the midnight roll-over. */
@RunWith(RobolectricTestRunner.class)
public class DayRulesTest {

    static final LocalDate TUESDAY = MONDAY.plusDays(1);
    final Context app = RuntimeEnvironment.getApplication();

    void punch(LocalDate date, int hour, int minute) {
        new RegistrarPonto().registrarPonto(app, date, new LocalTime(hour, minute));
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so an action that raises no
     * conflict still fails the test instead of being swallowed by the catch.
     */
    void assertConflict(Runnable action) {
        try {
            action.run();
            fail("no conflict");
        } catch (Exception e) {
            assertEquals(app.getString(R.string.erro_horario_em_conflito), e.getMessage());
        }
    }

    static Date at(LocalDate date, int hour, int minute) {
        return DateUtilsKt.combineToUtc(date, new LocalTime(hour, minute));
    }

    /**
     * Opens and closes its own Realm around the check; the day is keyed by the date's
     * localDateToUtc form, the same key the stored records' jornada carries.
     */
    boolean free(int excludeId, LocalDate date, Date entrada, Date saida) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return OverlapChecker.isIntervalFree(realm, excludeId, DateUtilsKt.localDateToUtc(date), entrada, saida);
        }
    }

    @Test
    public void overlapCheckerFindsOtherRecordsOfTheSameDay() {
        punch(MONDAY, 8, 0);
        punch(MONDAY, 12, 0);
        punch(MONDAY, 13, 0); // left open
        // 99 is passed where no record should be excluded; 11:00-12:30 runs into 08:00-12:00.
        assertFalse(free(99, MONDAY, at(MONDAY, 11, 0), at(MONDAY, 12, 30)));
        // Touching ends count as free: 12:00-13:00 meets 08:00-12:00 and the open 13:00 entrada
        // only at their edges.
        assertTrue(free(99, MONDAY, at(MONDAY, 12, 0), at(MONDAY, 13, 0)));
        assertFalse(free(99, MONDAY, at(MONDAY, 12, 30), at(MONDAY, 14, 0))); // holds the open entrada
        // With a null saída, 10:00 lies inside 08:00-12:00, while 12:00 on the next line sits at
        // its edge and is free even though an open record starts at 13:00.
        assertFalse(free(99, MONDAY, at(MONDAY, 10, 0), null));
        assertTrue(free(99, MONDAY, at(MONDAY, 12, 0), null));
        // A saída earlier than its entrada is not accepted as free here.
        assertFalse(free(99, MONDAY, at(MONDAY, 12, 30), at(MONDAY, 12, 10)));
        // The record itself and other days do not count.
        assertTrue(free(stored(MONDAY).get(0).readHorarioId(), MONDAY, at(MONDAY, 9, 0), at(MONDAY, 11, 0)));
        assertTrue(free(99, TUESDAY, at(TUESDAY, 9, 0), at(TUESDAY, 11, 0)));

        // Moving the open record's entrada into 08:00-12:00 is refused.
        int open = stored(MONDAY).get(1).readHorarioId();
        assertConflict(() -> new SaidaManual().definirSaida(app, open, MONDAY, new LocalTime(11, 0)));
        // The refused call leaves the open record's entrada at 13:00.
        assertEquals(at(MONDAY, 13, 0), stored(MONDAY).get(1).readEntrada());
    }

    @Test
    public void aPunchClosesOnlyItsOwnDaysOpenRecord() {
        punch(MONDAY, 8, 0);
        // Tuesday's punch opens a record of its own instead of closing Monday's 08:00.
        punch(TUESDAY, 9, 0);
        assertNull(stored(TUESDAY).get(0).readSaida());
        punch(MONDAY, 12, 0);
        assertEquals(at(MONDAY, 12, 0), stored(MONDAY).get(0).readSaida());
        // 07:00 opens a second Monday record, which sorts first by entrada.
        punch(MONDAY, 7, 0);
        assertConflict(() -> punch(MONDAY, 9, 0)); // closing 07:00 at 09:00 would cover 08:00
        // The refused punch leaves the 07:00 record open.
        assertNull(stored(MONDAY).get(0).readSaida());
    }

    @Test
    public void closingComparesTheStoredWallClockTimesInAnyZone() {
        TimeZone zone = TimeZone.getDefault();
        // Both the JDK and Joda defaults are set, since conversions may go through either; the
        // finally block restores both for the later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Sao_Paulo"));
        try {
            punch(MONDAY, 13, 0);
            punch(MONDAY, 14, 0);
            punch(MONDAY, 8, 0);
            punch(MONDAY, 12, 0); // 08:00-12:00 leaves 13:00-14:00 alone
            // The 12:00 punch closes the 08:00 record, first by entrada, rather than touching
            // 13:00-14:00.
            assertEquals(at(MONDAY, 12, 0), stored(MONDAY).get(0).readSaida());
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        }
    }

    @Test
    public void aSaidaBeforeTheEntradaRollsToTheNextDay() {
        punch(MONDAY, 8, 0);
        punch(MONDAY, 8, 0); // same time: same day
        assertEquals(at(MONDAY, 8, 0), stored(MONDAY).get(0).readSaida());
        int id = stored(MONDAY).get(0).readHorarioId();
        // 07:30 is before the 08:00 entrada, so the saída moves to Tuesday; 12:00, set next, is
        // after it and stays on Monday.
        new SaidaComVirada().definirSaidaVirada(app, id, MONDAY, new LocalTime(7, 30));
        assertEquals(at(TUESDAY, 7, 30), stored(MONDAY).get(0).readSaida());
        new SaidaComVirada().definirSaidaVirada(app, id, MONDAY, new LocalTime(12, 0));
        assertEquals(at(MONDAY, 12, 0), stored(MONDAY).get(0).readSaida());

        punch(MONDAY, 22, 0);
        punch(MONDAY, 2, 0);
        // 22:00-02:00 is stored with its saída on Tuesday.
        assertEquals(at(TUESDAY, 2, 0), stored(MONDAY).get(1).readSaida());
        // Rolled to Tuesday 07:59, 08:00 would cover 22:00-02:00.
        assertConflict(() -> new SaidaComVirada().definirSaidaVirada(app, id, MONDAY, new LocalTime(7, 59)));
        // After the conflict the first record keeps its Monday 12:00 saída.
        assertEquals(at(MONDAY, 12, 0), stored(MONDAY).get(0).readSaida());
    }
}
