/*
 * Queries Realm for time entries on the same day that would collide with a proposed entry
 * interval, so a caller can refuse an edit that overlaps another entry.
 */
package com.velbenia.contaponto.persistence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velbenia.contaponto.model.Horario;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.Date;

public final class OverlapChecker {

    // Retorna true se nenhum outro horário do mesmo dia ocupa o intervalo informado.
    public static boolean isIntervalFree(@NonNull Realm realm, int excludeId, @NonNull Date data,
                                         @NonNull Date entrada, @Nullable Date saida) {
        // An exit earlier than the entry is rejected outright; equal times go on to the query.
        if (saida != null && saida.before(entrada))
            return false;

        RealmQuery<Horario> query = realm.where(Horario.class);
        query.notEqualTo("horarioId", Integer.valueOf(excludeId));
        query.equalTo("jornada.data", data);

        if (saida != null) {
            // Bounds are strict, so intervals that only touch do not clash: for 08:00 to 12:00, an
            // entry from 12:00 to 13:00 fails entrada < 12:00 and is not matched.
            query.beginGroup();
            query.beginGroup();
            query.isNull("saida");
            query.greaterThan("entrada", entrada);
            query.lessThan("entrada", saida);
            query.endGroup();
            query.or();
            query.beginGroup();
            query.greaterThan("saida", entrada);
            query.lessThan("entrada", saida);
            query.endGroup();
            query.endGroup();
        } else {
            // For an open entry with no exit, only an entry that starts before it and ends after
            // it counts as a clash.
            query.lessThan("entrada", entrada);
            query.greaterThan("saida", entrada);
        }

        return (query.findFirst() == null);
    }
}
