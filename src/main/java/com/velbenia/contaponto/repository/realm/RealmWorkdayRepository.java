/*
 * Finds and creates Jornada workdays in the default Realm, keyed by the midnight-UTC instant of
 * their calendar date. Both methods derive that key the same way, so a workday created for a date
 * is the one found later for it.
 */
package com.velbenia.contaponto.repository.realm;

import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.dao.JornadaDAO;

import io.realm.Realm;
import io.realm.RealmQuery;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public final class RealmWorkdayRepository implements JornadaDAO {

    @Override
    @Nullable
    public Jornada findJornada(@NotNull LocalDate date) {
        // Workdays are keyed by midnight UTC of their date
        org.joda.time.DateTime midnightUtc = date.toDateTime(LocalTime.MIDNIGHT, DateTimeZone.UTC);

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<Jornada> query = realm.where(Jornada.class);
            // This is an exact match on the instant, so a stored date at any time other than
            // midnight UTC is not found.
            query.equalTo("data", midnightUtc.toDate());
            return query.findFirst();
        }
    }

    @Override
    @NotNull
    public Jornada createJornada(@NotNull LocalDate date) {
        org.joda.time.DateTime midnightUtc = date.toDateTime(LocalTime.MIDNIGHT, DateTimeZone.UTC);

        try (Realm realm = Realm.getDefaultInstance()) {
            Jornada jornada = realm.createObject(Jornada.class);
            // Only the date is set here; other fields keep their defaults.
            jornada.applyData(midnightUtc.toDate());
            return jornada;
        }
    }

}
