/*
 * Migration that walks every stored Horario and keeps the clock reading of its entrada and
 * optional saida but reinterprets it as UTC. It then sets the linked Jornada's data to the UTC
 * start of the entrada day.
 */
package com.velbenia.contaponto.migration;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;

public final class HorarioDateMigration {
    public final void migrate(DynamicRealm dynamicRealm) {

        List horarios = dynamicRealm.where("Horario").findAll();

        for (DynamicRealmObject horario : (Iterable<DynamicRealmObject>) horarios) {

            // Moves the stored times to UTC keeping their local field values
            Date date = horario.getDate("entrada");
            long time = date.getTime();
            // new DateTime(time) uses the device's default zone. With a default of UTC-3, a stored
            // 08:30 local time (11:30 UTC) becomes 08:30 UTC.
            DateTime dateTime = new DateTime(time).withZoneRetainFields(DateTimeZone.UTC);
            horario.setDate("entrada", dateTime.toDate());

            if (!horario.isNull("saida")) {
                Date saida = horario.getDate("saida");
                long saidaTime = saida.getTime();
                horario.setDate("saida", new DateTime(saidaTime).withZoneRetainFields(DateTimeZone.UTC).toDate());
            }

            // The jornada date becomes the start of the entrada day
            AbstractInstant midnight = dateTime.withTime(0, 0, 0, 0);

            DynamicRealmObject jornada = horario.getObject("jornada");

            // A jornada linked from several entries is rewritten once per entry, so the last entry
            // processed decides its date.
            jornada.setDate("data", midnight.toDate());
        }
    }
}
