/*
 * Stores alarms as Periodo objects in the default Realm, using the horaInicio field as the alarm
 * id. Each method opens its own Realm instance and closes it on return. Writes go through the
 * DeleteAlarmTransaction and SaveAlarmTransaction helpers.
 */
package com.velbenia.contaponto.repository.realm;

import com.velbenia.contaponto.model.Periodo;
import com.velbenia.contaponto.dao.AlarmDao;

import io.realm.Realm;
import io.realm.RealmQuery;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RealmAlarmRepository implements AlarmDao {

    @Override
    public int nextAlarmId() {
        try (Realm realm = Realm.getDefaultInstance()) {
            Number v = realm.where(Periodo.class).max("horaInicio");
            // Ids are one past the current maximum, so an empty store yields 1 and a maximum of 7
            // yields 8.
            return (v != null ? v.intValue() : 0) + 1;
        }
    }

    @Override
    public void deleteAlarm(final int alarmId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new DeleteAlarmTransaction(realm, alarmId));
        }
    }

    @Override
    public void saveAlarm(@NotNull final Periodo alarme) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new SaveAlarmTransaction(realm, alarme));
        }
    }

    @Nullable
    @Override
    public Periodo getAlarm() {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<Periodo> query = realm.where(Periodo.class);
            // The query has no filter or sort, so this is whichever Periodo Realm finds first.
            Periodo result = query.findFirst();
            if (result != null) {
                // Detached copy, still usable after the realm is closed
                return realm.copyFromRealm(result);
            } else {
                return null;
            }
        }
    }
}
