/*
 * Holds the totals for a span of work days, the minutes worked and the balance against what was
 * expected, together with the list of days, and renders both totals as text through the shared
 * formats in DateFormats.
 */
package com.velbenia.contaponto.model2;

import androidx.annotation.NonNull;

import com.velbenia.contaponto.util2.DateFormats;

import java.util.List;

import org.joda.time.Minutes;
import org.joda.time.PeriodType;

public final class PeriodSummary {

    private final Minutes workedTime;
    private final Minutes balance;
    private final List<WorkDay> days;

    public PeriodSummary(
            @NonNull Minutes tempo,
            @NonNull Minutes saldo,
            @NonNull List<WorkDay> listaDias) {
        this.workedTime = tempo;
        this.balance = saldo;
        this.days = listaDias;
    }

    public List<WorkDay> getDays() {
        return days;
    }

    public String formatBalance() {
        // A zero balance counts as positive; a negative one is negated first, so -90 minutes
        // becomes a period of 1 hour 30 minutes before the negative format prints it.
        if (isPositiveBalance()) {
            return DateFormats.INSTANCE.getPositiveOffsetFormat().print(
                    balance.toPeriod().normalizedStandard(PeriodType.time()));
        } else {
            return DateFormats.INSTANCE.getNegativeOffsetFormat().print(
                    balance.toPeriod().negated().normalizedStandard(PeriodType.time()));
        }
    }

    public String formatWorkedTime() {
        return DateFormats.INSTANCE.getDurationFormat().print(workedTime.toPeriod().normalizedStandard(PeriodType.time()));
    }

    public boolean isPositiveBalance() {
        return this.balance.getMinutes() >= 0;
    }
}
