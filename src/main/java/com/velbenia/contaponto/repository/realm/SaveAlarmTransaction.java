/*
 * Copies a given Periodo alarm into Realm inside a transaction, with no import flags.
 * RealmAlarmRepository.saveAlarm runs it with its open realm.
 */
package com.velbenia.contaponto.repository.realm;

import com.velbenia.contaponto.model.Periodo;

import io.realm.ImportFlag;
import io.realm.Realm;

final class SaveAlarmTransaction implements Realm.Transaction {

    private final Realm realm;
    private final Periodo alarm;

    SaveAlarmTransaction(Realm realm, Periodo alarm) {
        this.realm = realm;
        this.alarm = alarm;
    }

    @Override
    public final void execute(Realm realm) {
        this.realm.copyToRealm(this.alarm, new ImportFlag[0]);
    }
}
