package com.velbenia.contaponto.persistence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velbenia.contaponto.model.Horario;

import io.realm.RealmQuery;
import io.realm.w;

import java.util.Date;

public final class OverlapChecker {

    // Retorna true se nenhum outro horário do mesmo dia ocupa o intervalo informado.
    public static boolean isIntervalFree(@NonNull w realm, int excludeId, @NonNull Date data,
                                         @NonNull Date entrada, @Nullable Date saida) {
        // An exit before the entry can never be a valid interval. It is rejected without running a
        // query.
        if (saida != null && saida.before(entrada))
            return false;

        // The horário with excludeId is matched against the other horários on the same date.
        RealmQuery<Horario> query = realm.c(Horario.class);
        query.b("id", Integer.valueOf(excludeId));
        query.a("jornada.data", data);

        if (saida != null) {
            query.a();
            query.a();
            query.a("saida");
            query.b("entrada", entrada);
            query.c("entrada", saida);
            query.b();
            query.f();
            query.a();
            query.b("saida", entrada);
            query.c("entrada", saida);
            query.b();
            query.b();
        } else {
            query.c("entrada", entrada);
            query.b("saida", entrada);
        }

        // The interval counts as free only when the query finds no match.
        return (query.e() == null);
    }
}
