/*
 * Deletes the first stored Periodo whose horaInicio equals a given alarm id, inside a Realm
 * transaction. RealmAlarmRepository.deleteAlarm builds it with its open realm and passes it to
 * executeTransaction.
 */
package com.velbenia.contaponto.repository.realm;

import com.velbenia.contaponto.model.Periodo;

import io.realm.Realm;
import io.realm.RealmQuery;

final class DeleteAlarmTransaction implements Realm.Transaction {

    private final Realm realm;
    private final int alarmId;

    DeleteAlarmTransaction(Realm realm, int alarmId) {
        this.realm = realm;
        this.alarmId = alarmId;
    }

    @Override
    public final void execute(Realm realm) {
        RealmQuery<Periodo> query = this.realm.where(Periodo.class);
        query.equalTo("horaInicio", Integer.valueOf(alarmId));
        Periodo result = query.findFirst();
        // When nothing matches, the realm is left unchanged.
        if (result != null) {
            result.deleteFromRealm();
        }
    }
}
