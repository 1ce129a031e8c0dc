/*
 * Converts between Joda-Time local values and java.util.Date instants, treating every stored
 * instant as UTC. The to-UTC methods attach UTC to local fields, and the utcTo methods read an
 * instant's fields in UTC. A round trip therefore returns the same local values whatever the
 * device zone.
 */
package com.velbenia.contaponto.util;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public final class DateUtilsKt {

    @NotNull
    public static final Date toUtcDate(@NotNull DateTime dateTime) {
        // The wall-clock fields are kept and only the zone changes, so 09:30 in a zone at UTC-3
        // becomes 09:30 UTC rather than 12:30 UTC.
        return dateTime.withZoneRetainFields(DateTimeZone.UTC).toDate();
    }

    @NotNull
    public static final Date localDateToUtc(@NotNull LocalDate localDate) {
        DateTime dateTime =
                localDate.toDateTime(LocalTime.MIDNIGHT, DateTimeZone.UTC);
        // This gives midnight UTC of the date, the same key RealmWorkdayRepository uses for
        // workdays.
        return dateTime.toDate();
    }

    @NotNull
    public static final Date combineToUtc(@NotNull LocalDate localDate, @NotNull LocalTime localTime) {
        DateTime dateTime =
                localDate.toDateTime(localTime, DateTimeZone.UTC);
        return dateTime.toDate();
    }

    @NotNull
    public static final Date localDateTimeToUtc(@NotNull LocalDateTime localDateTime) {
        DateTime dateTime =
                localDateTime.toDateTime(DateTimeZone.UTC);
        return dateTime.toDate();
    }

    @NotNull
    public static final LocalDate utcToLocalDate(@NotNull Date utcDate) {
        DateTime dateTime =
                new DateTime(utcDate, DateTimeZone.UTC);
        return dateTime.toLocalDate();
    }

    @NotNull
    public static final LocalDateTime utcToLocalDateTime(@NotNull Date utcDate) {
        DateTime dateTime =
                new DateTime(utcDate, DateTimeZone.UTC);
        return dateTime.toLocalDateTime();
    }

    @NotNull
    public static final LocalTime utcToLocalTime(@NotNull Date utcDate) {
        DateTime dateTime =
                new DateTime(utcDate, DateTimeZone.UTC);
        return dateTime.toLocalTime();
    }
}
