/*
 * Builds and installs the app-wide Realm configuration when the process starts, so every later
 * Realm.getDefaultInstance call opens the same schema. An existing older database is upgraded step
 * by step through the two migrations. A newly created database file is filled with the default
 * weekly schedule.
 */
package com.velbenia.contaponto;

import android.app.Application;

import com.velbenia.contaponto.migration.ConfigJornadaMigration;
import com.velbenia.contaponto.migration.HorarioDateMigration;
import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.util2.DefaultJornadas;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

/**
 * Sets up Realm's default configuration; a new database starts with the default weekly schedule
 * and an older one is migrated.
 */
public class ContaPontoApp extends Application {

    /**
     * Version 1 added ConfigJornada; version 2 stores times as UTC wall-clock fields.
     */
    public static final long SCHEMA_VERSION = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm must be initialised with the context before any configuration is built or opened.
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        // These are separate ifs rather than else-if, so the steps chain: a file
                        // at version 0 runs both migrations in order, and one at version 1 runs
                        // only the time migration.
                        if (oldVersion < 1) {
                            new ConfigJornadaMigration().migrate(realm);
                        }
                        if (oldVersion < 2) {
                            new HorarioDateMigration().migrate(realm);
                        }
                    }
                })
                .initialData(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (ConfigJornada configJornada : DefaultJornadas.defaultSchedule()) {
                            realm.copyToRealm(configJornada);
                        }
                    }
                })
                .build();
        Realm.setDefaultConfiguration(config);
    }
}
