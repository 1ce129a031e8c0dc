package com.velbenia.contaponto.format;

import com.velbenia.contaponto.util2.DateFormats;

import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Prints minutes as hours and minutes: a total with the duration format, a signed balance with the
 * +/- offset formats, a zero balance counting as positive.
 */
public final class MinutesFormatter {

    public static final MinutesFormatter INSTANCE = new MinutesFormatter();

    private MinutesFormatter() {
    }

    public final String format(Minutes minutes, boolean signed) {
        // normalizedStandard with the time type folds minutes into hours and never into days, so
        // 1500 min becomes 25 h 0 min, not 1 day 1 h.
        Period period = minutes.toPeriod().normalizedStandard(PeriodType.time());
        if (!signed) {
            return DateFormats.INSTANCE.getDurationFormat().print(period);
        }
        if (minutes.getMinutes() >= 0) {
            return DateFormats.INSTANCE.getPositiveOffsetFormat().print(period);
        }
        // Negated so the negative format gets the magnitude: -90 min prints through it as 1 h 30
        // min.
        return DateFormats.INSTANCE.getNegativeOffsetFormat().print(period.negated());
    }
}
