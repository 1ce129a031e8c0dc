/*
 * Writes a schema-version-0 database the way the older app stored it, with local instants and a
 * Jornada without a date. It then starts MainActivity and checks the migrated result on screen and
 * in Realm: wall-clock times stored again in combineToUtc form, the Jornada dated from its
 * records, and seven ConfigJornada rows with a 480-minute workload for diaDaSemana 1. The default
 * zones are moved to America/Sao_Paulo so that local and UTC times differ, and restoreZone puts
 * both back after each test.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.util.DateUtilsKt;
import com.velbenia.contaponto.view.activity.MainActivity;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    @Test
    public void startingTheAppMigratesAnOlderDatabase() {
        // The older app stored local instants; the device is three hours behind UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Sao_Paulo"));
        LocalDate today = LocalDate.now();
        // Apart from the schema version this is the builder's default configuration, the database
        // the app's start is expected to open and migrate.
        RealmConfiguration version0 = new RealmConfiguration.Builder().schemaVersion(0).build();
        try (Realm old = Realm.getInstance(version0)) {
            old.executeTransaction(realm -> {
                Jornada jornada = realm.createObject(Jornada.class);
                RealmList<Horario> horarios = jornada.readHorarios();
                Horario closed = realm.createObject(Horario.class, 1);
                closed.applyJornada(jornada);
                // toDate turns the local 08:00 into an instant in the America/Sao_Paulo zone, the
                // older storage form.
                closed.applyEntrada(today.toLocalDateTime(new LocalTime(8, 0)).toDate());
                closed.applySaida(today.toLocalDateTime(new LocalTime(12, 0)).toDate());
                horarios.add(closed);
                Horario open = realm.createObject(Horario.class, 2);
                open.applyJornada(jornada);
                // 00:01 lies near midnight: read as a UTC wall clock the same instant would be
                // 03:01, so a wrong conversion would show on screen.
                open.applyEntrada(today.toLocalDateTime(new LocalTime(0, 1)).toDate());
                horarios.add(open);
            });
        }

        try (ActivityController<MainActivity> controller =
                     Robolectric.buildActivity(MainActivity.class).setup()) {
            View root = controller.get().getWindow().getDecorView();
            // The open 00:01 record is listed first, ahead of 08:00-12:00.
            Screens.waitUntil(() -> Screens.list(root, R.id.rg_lista).getChildCount() == 2);
            RecyclerView list = Screens.list(root, R.id.rg_lista);
            assertEquals("00:01", Screens.text(list.getChildAt(0).findViewById(R.id.ma_entrada), R.id.text));
            assertEquals("08:00", Screens.text(list.getChildAt(1).findViewById(R.id.ma_entrada), R.id.text));
            assertEquals("12:00", Screens.text(list.getChildAt(1).findViewById(R.id.ma_saida), R.id.text));

            try (Realm realm = Realm.getDefaultInstance()) {
                // Seven ConfigJornada rows are expected after migration although the old database
                // had none written.
                assertEquals(7, realm.where(ConfigJornada.class).findAll().size());
                assertEquals(480, realm.where(ConfigJornada.class).equalTo("diaDaSemana", 1).findFirst().readCargaHoraria());
                Horario closed = realm.where(Horario.class).equalTo("horarioId", 1).findFirst();
                assertEquals(DateUtilsKt.combineToUtc(today, new LocalTime(8, 0)), closed.readEntrada());
                assertEquals(DateUtilsKt.combineToUtc(today, new LocalTime(12, 0)), closed.readSaida());
                assertNull(realm.where(Horario.class).equalTo("horarioId", 2).findFirst().readSaida());
                // The Jornada's date is filled from its records as today's localDateToUtc value.
                assertEquals(DateUtilsKt.localDateToUtc(today), closed.readJornada().readData());
            }
        }
    }
}
