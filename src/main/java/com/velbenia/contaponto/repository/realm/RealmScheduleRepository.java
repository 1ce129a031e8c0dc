/*
 * Reads and creates Horario time entries in the default Realm, each tied to a Jornada workday. Ids
 * come from nextHorarioId as one past the highest horarioId. createHorario stamps an entry with
 * its workday's date plus a minute-truncated time, then appends it to that workday's list. Date
 * lookups match the workday's stored midnight-UTC date, the same key that
 * DateUtilsKt.localDateToUtc and RealmWorkdayRepository produce.
 */
package com.velbenia.contaponto.repository.realm;

import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.dao.HorarioDao;
import com.velbenia.contaponto.util.DateUtilsKt;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public final class RealmScheduleRepository implements HorarioDao {

    @Override
    public int nextHorarioId() {
        try (Realm realm = Realm.getDefaultInstance()) {
            Number id = realm.where(Horario.class).max("horarioId");
            return (id != null ? id.intValue() : 0) + 1;
        }
    }

    @Override
    @Nullable
    public Horario getHorarioById(int horarioId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<Horario> realmQuery = realm.where(Horario.class);
            realmQuery.equalTo("horarioId", Integer.valueOf(horarioId));
            return realmQuery.findFirst();
        }
    }

    @Override
    @NotNull
    public Horario createHorario(int horarioId, @NotNull Jornada jornada, @NotNull LocalTime time) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The workday's date is stored as midnight UTC, so reading it back in UTC gives its
            // calendar day whatever the device zone.
            LocalDate date = DateUtilsKt.utcToLocalDate(jornada.readData());
            // Entries are stored at whole-minute precision
            LocalTime adjustedTime = time.withSecondOfMinute(0).withMillisOfSecond(0);
            Horario horario = realm.createObject(Horario.class, Integer.valueOf(horarioId));
            horario.applyJornada(jornada);
            // Date and time are combined as if in UTC, so 08:15:42 on the workday's date becomes
            // 08:15 UTC on that date.
            horario.applyEntrada(DateUtilsKt.combineToUtc(date, adjustedTime));
            RealmList<Horario> horarios = jornada.readHorarios();
            // If the workday has no list, the entry is still created but is not linked to it.
            if (horarios != null) {
                horarios.add(horario);
            }
            return horario;
        }
    }

    @Override
    @NotNull
    public List<Horario> getHorariosByDate(@NotNull LocalDate date) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<Horario> query = realm.where(Horario.class);
            query.equalTo("jornada.data", DateUtilsKt.localDateToUtc(date));
            // Entries come back ordered by entrada, earliest first.
            query.sort("entrada");
            return query.findAll();
        }
    }

    @Override
    @Nullable
    public Horario findSaidaHorario(@NotNull LocalDate date) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<Horario> query = realm.where(Horario.class);
            query.equalTo("jornada.data", DateUtilsKt.localDateToUtc(date));
            // A null saida marks an entry that is still open. The first open entry for the date is
            // returned, or null if there is none.
            query.isNull("saida");
            return query.findFirst();
        }
    }
}
