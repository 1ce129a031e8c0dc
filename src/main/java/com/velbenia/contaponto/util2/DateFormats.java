/*
 * Holds the app's shared Joda formatters for clock times, dates, durations and signed offsets,
 * reached through INSTANCE. Joda formatters are immutable, so a single instance of each can be
 * shared across threads.
 */
package com.velbenia.contaponto.util2;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public final class DateFormats {

    public static final DateFormats INSTANCE = new DateFormats();

    private static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd/MM/yyyy");
    /**
     * Prints both fields with at least two digits, so an empty period gives 00:00 and 2h5m gives
     * 02:05. Hours have no upper digit limit, so 125 hours prints as 125:00.
     */
    private static final PeriodFormatter durationFormat = new PeriodFormatterBuilder()
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendHours()
            .appendSeparator(":")
            .appendMinutes()
            .toFormatter();
    /**
     * The sign is a fixed literal and is not derived from the value; the caller chooses this
     * formatter or the negative one by the sign it wants shown.
     */
    private static final PeriodFormatter positiveOffsetFormat = new PeriodFormatterBuilder()
            .appendLiteral("+")
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendHours()
            .appendSeparator(":")
            .appendMinutes()
            .toFormatter();
    private static final PeriodFormatter negativeOffsetFormat = new PeriodFormatterBuilder()
            .appendLiteral("-")
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendHours()
            .appendSeparator(":")
            .appendMinutes()
            .toFormatter();
    /**
     * Has the same HH:mm shape as the output of timeFormat.
     */
    private static String placeholder = "--:--";


    private DateFormats() {
    }

    public final DateTimeFormatter getTimeFormat() {
        return timeFormat;
    }

    public final DateTimeFormatter getDateFormat() {
        return dateFormat;
    }

    public final PeriodFormatter getDurationFormat() {
        return durationFormat;
    }

    public final PeriodFormatter getPositiveOffsetFormat() {
        return positiveOffsetFormat;
    }

    public final PeriodFormatter getNegativeOffsetFormat() {
        return negativeOffsetFormat;
    }

    public final String getPlaceholder() {
        return placeholder;
    }

}
