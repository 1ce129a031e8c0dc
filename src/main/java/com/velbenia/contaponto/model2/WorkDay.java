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
    private final boolean absence;
    private final Minutes workedTime;
    private final boolean incomplete;
    private final Minutes balance;
    private final LocalDateTime expectedExit;
    private final LocalDateTime lastPunch;
    private final boolean manual;

    /**
     * Full constructor. The shorter overloads below all delegate here, filling the missing values
     * with defaults.
     */
    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo,
                   @NonNull Minutes saldo,
                   boolean absence,
                   boolean incompleto,
                   @NonNull LocalDateTime saidaPrevista,
                   @NonNull LocalDateTime ultimaMarcacao,
                   boolean manual) {
        this.date = data;
        this.absence = absence;
        this.workedTime = tempo;
        this.balance = saldo;
        this.incomplete = incompleto;
        this.expectedExit = saidaPrevista;
        this.lastPunch = ultimaMarcacao;
        this.manual = manual;
    }

    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo,
                   @NonNull Minutes saldo,
                   boolean absence,
                   boolean incompleto,
                   @NonNull LocalDateTime saidaPrevista) {
        // With no last punch given, it defaults to midnight at the start of the day's date, and
        // manual defaults to false.
        this(data, tempo, saldo, absence, incompleto, saidaPrevista,
                data.toLocalDateTime(LocalTime.MIDNIGHT), false);
    }

    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo,
                   @NonNull Minutes saldo,
                   boolean absence,
                   boolean incompleto) {
        // With no expected exit given, it also defaults to midnight of the day's date.
        this(data, tempo, saldo, absence, incompleto, data.toLocalDateTime(LocalTime.MIDNIGHT));
    }

    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo,
                   @NonNull Minutes saldo) {
        // The day is marked neither absence nor incomplete, and the balance defaults to zero.
        this(data, tempo, saldo, false, false);
    }

    public WorkDay(@NonNull LocalDate data,
                   @NonNull Minutes tempo) {
        this(data, tempo, Minutes.ZERO);
    }

    public WorkDay(@NonNull LocalDate data) {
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

    /**
     * A negative balance is negated before printing, so the negative formatter always gets a
     * non-negative period. For example, -90 minutes becomes 90, which normalizes to 1h30m.
     */
    public String formatBalance() {
        if (isPositiveBalance()) {
            return DateFormats.INSTANCE.getPositiveOffsetFormat().print(
                    balance.toPeriod().normalizedStandard(PeriodType.time()));
        } else {
            return DateFormats.INSTANCE.getNegativeOffsetFormat().print(
                    balance.toPeriod().negated().normalizedStandard(PeriodType.time()));
        }
    }

    public boolean isAbsence() {
        return absence;
    }

    public Minutes getWorkedTime() {
        return workedTime;
    }

    public String formatWorkedTime() {
        return DateFormats.INSTANCE.getDurationFormat().print(workedTime.toPeriod().normalizedStandard(PeriodType.time()));
    }

    public LocalDateTime getLastPunch() {
        return lastPunch;
    }

    public boolean isIncomplete() {
        return incomplete;
    }

    /**
     * A zero balance counts as positive, so it is printed with the positive formatter.
     */
    public boolean isPositiveBalance() {
        return this.balance.getMinutes() >= 0;
    }

    public boolean isManual() {
        return manual;
    }
}
