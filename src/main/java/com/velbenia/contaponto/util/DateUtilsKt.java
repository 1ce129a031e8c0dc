package com.velbenia.contaponto.util;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Every conversion treats a stored Date as UTC wall-clock fields, so writing and then reading back
 * gives the same fields on any device zone. For example, 08:30 local is stored as 08:30 UTC and
 * reads back as 08:30.
 */
public final class DateUtilsKt {

    @NotNull
    public static final Date toUtcDate(@NotNull DateTime dateTime) {
        // Keeps the field values and only relabels the zone. So 09:00 at -03:00 becomes 09:00 UTC,
        // which is a different instant.
        Date date = dateTime.withZoneRetainFields(DateTimeZone.UTC).toDate();
        return date;
    }

    @NotNull
    public static final Date localDateToUtc(@NotNull LocalDate localDate) {
        org.joda.time.DateTime dateTime =
                localDate.toDateTime(LocalTime.MIDNIGHT, DateTimeZone.UTC);
        Date date = dateTime.toDate();
        return date;
    }

    @NotNull
    public static final Date combineToUtc(@NotNull LocalDate localDate, @NotNull LocalTime localTime) {
        org.joda.time.DateTime dateTime =
                localDate.toDateTime(localTime, DateTimeZone.UTC);
        Date date = dateTime.toDate();
        return date;
    }

    @NotNull
    public static final Date localDateTimeToUtc(@NotNull LocalDateTime localDateTime) {
        // UTC has no daylight-saving gaps, so any local date-time converts without a gap error.
        org.joda.time.DateTime dateTime =
                localDateTime.toDateTime(DateTimeZone.UTC);
        Date date = dateTime.toDate();
        return date;
    }

    @NotNull
    public static final LocalDate utcToLocalDate(@NotNull Date utcDate) {
        // Reading in UTC reverses the conversions above and returns the same calendar fields.
        org.joda.time.DateTime dateTime =
                new org.joda.time.DateTime(utcDate, DateTimeZone.UTC);
        LocalDate localDate = dateTime.toLocalDate();
        return localDate;
    }

    @NotNull
    public static final LocalDateTime utcToLocalDateTime(@NotNull Date utcDate) {
        org.joda.time.DateTime dateTime =
                new org.joda.time.DateTime(utcDate, DateTimeZone.UTC);
        LocalDateTime localDateTime = dateTime.toLocalDateTime();
        return localDateTime;
    }

    @NotNull
    public static final LocalTime utcToLocalTime(@NotNull Date utcDate) {
        org.joda.time.DateTime dateTime =
                new org.joda.time.DateTime(utcDate, DateTimeZone.UTC);
        LocalTime localTime = dateTime.toLocalTime();
        return localTime;
    }
}
