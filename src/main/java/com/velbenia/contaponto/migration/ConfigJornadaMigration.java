/*
 * Schema migration that creates the ConfigJornada class with four int fields and fills it with
 * rows copied from DefaultJornadas.defaultSchedule(). The fields must exist before any row is
 * written, so the schema steps come first and the seeding loop last.
 */
package com.velbenia.contaponto.migration;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;

import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.util2.DefaultJornadas;

public final class ConfigJornadaMigration {
    public final void migrate(DynamicRealm dynamicRealm) {

        // Adds the ConfigJornada fields and seeds one row per default day
        RealmObjectSchema schema = dynamicRealm.getSchema().create("ConfigJornada");

        Class<Integer> diaDaSemanaClass = Integer.TYPE;
        // diaDaSemana is the primary key, so createObject takes its value directly and every entry
        // in the default schedule must carry a distinct day.
        RealmObjectSchema withDiaDaSemana = schema.addField("diaDaSemana", diaDaSemanaClass, FieldAttribute.PRIMARY_KEY);

        Class<Integer> cargaHorariaClass = Integer.TYPE;
        RealmObjectSchema withCargaHoraria = withDiaDaSemana.addField("cargaHoraria", cargaHorariaClass);
        Class<Integer> tempoIntervaloClass = Integer.TYPE;
        RealmObjectSchema withTempoIntervalo = withCargaHoraria.addField("tempoIntervalo", tempoIntervaloClass);

        Class<Integer> horaIntervaloClass = Integer.TYPE;
        // Integer.TYPE is the primitive int class, so Realm creates these fields as required
        // rather than nullable.
        withTempoIntervalo.addField("horaIntervalo", horaIntervaloClass);

        for (ConfigJornada config : DefaultJornadas.defaultSchedule()) {
            DynamicRealmObject row =
                    dynamicRealm.createObject("ConfigJornada", Integer.valueOf(config.readDiaDaSemana()));
            row.set("cargaHoraria",
                    Integer.valueOf(config.readCargaHoraria()));
            row.set("tempoIntervalo",
                    Integer.valueOf(config.readTempoIntervalo()));
            row.set("horaIntervalo",
                    Integer.valueOf(config.readHoraIntervalo()));
        }
    }
}
