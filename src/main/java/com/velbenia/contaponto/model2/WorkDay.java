/*
 * Models one day of time records: its date, minutes worked, balance, note and holiday flags,
 * expected exit time, last punch and a pending flag. A chain of constructors fills in defaults,
 * each shorter one passing to the next longer, and the format methods turn the minute counts and
 * the expected exit into display strings through DateFormats.
 */
package com.velbenia.contaponto.model2;

import androidx.annotation.NonNull;

import com.velbenia.contaponto.util2.DateFormats;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.PeriodType;

public final class WorkDay {

    private final LocalDate date;
    private final boolean hasNote;
    private final Minutes workedTime;
    private final boolean holiday;
    private final Minutes balance;
    private final LocalDateTime expectedExit;
    private final LocalDateTime lastPunch;
    private final boolean pending;

    /**
     * Only this constructor assigns the fields; each shorter constructor reaches it through the
     * chain.
     */
    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo,
                   @NonNull Minutes saldo,
                   boolean comNota,
                   boolean feriado,
                   @NonNull LocalDateTime saidaPrevista,
                   @NonNull LocalDateTime ultimaMarcacao,
                   boolean pendente) {
        this.date = data;
        this.hasNote = comNota;
        this.workedTime = tempo;
        this.balance = saldo;
        this.holiday = feriado;
        this.expectedExit = saidaPrevista;
        this.lastPunch = ultimaMarcacao;
        this.pending = pendente;
    }

    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo,
                   @NonNull Minutes saldo,
                   boolean comNota,
                   boolean feriado,
                   @NonNull LocalDateTime saidaPrevista) {
        // With no last punch given, it defaults to midnight at the start of the day's date, and
        // pendente defaults to false.
        this(data, tempo, saldo, comNota, feriado, saidaPrevista,
                data.toLocalDateTime(LocalTime.MIDNIGHT), false);
    }

    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo,
                   @NonNull Minutes saldo,
                   boolean comNota,
                   boolean feriado) {
        // Uses midnight at the start of the date as the expected exit when none is given.
        this(data, tempo, saldo, comNota, feriado, data.toLocalDateTime(LocalTime.MIDNIGHT));
    }

    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo,
                   @NonNull Minutes saldo) {
        // The day has no note and is no holiday.
        this(data, tempo, saldo, false, false);
    }

    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo) {
        // Gives a zero balance, so isPositiveBalance returns true for such a day.
        this(data, tempo, Minutes.ZERO);
    }

    public WorkDay(@NonNull LocalDate data) {
        // Shortest form: zero minutes worked, zero balance, no flags, and both times at the date's
        // midnight.
        this(data, Minutes.ZERO);
    }

    public LocalDate getDate() {
        return date;
    }

    public String formatExpectedExit() {
        return DateFormats.INSTANCE.getTimeFormat().print(expectedExit);
    }

    public Minutes getBalance() {
        return balance;
    }

    public String formatBalance() {
        // As in the period total, zero counts as positive; for -45 minutes the value is negated to
        // 45 and printed by the negative format, while 130 minutes normalizes to 2 hours 10
        // minutes for the positive one.
        if (isPositiveBalance()) {
            return DateFormats.INSTANCE.getPositiveOffsetFormat().print(
                    balance.toPeriod().normalizedStandard(PeriodType.time()));
        } else {
            return DateFormats.INSTANCE.getNegativeOffsetFormat().print(
                    balance.toPeriod().negated().normalizedStandard(PeriodType.time()));
        }
    }

    public boolean hasNote() {
        return hasNote;
    }

    public Minutes getWorkedTime() {
        return workedTime;
    }

    public String formatWorkedTime() {
        // normalizedStandard with the time type folds whole hours out of the minutes, so 500
        // minutes prints as 8 hours 20 minutes.
        return DateFormats.INSTANCE.getDurationFormat().print(workedTime.toPeriod().normalizedStandard(PeriodType.time()));
    }

    public LocalDateTime getLastPunch() {
        return lastPunch;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public boolean isPositiveBalance() {
        return this.balance.getMinutes() >= 0;
    }

    public boolean isPending() {
        return pending;
    }
}
