package com.velbenia.contaponto.dao;

import com.velbenia.contaponto.model.Periodo;

/**
 * Storage of the single pending lunch alarm.
 */
public interface AlarmDao {

    /**
     * Gives the id for the next alarm; deleteAlarm takes an id of this kind.
     */
    int nextAlarmId();

    void deleteAlarm(int alarmId);

    void saveAlarm(Periodo alarme);

    Periodo getAlarm();
}
