package com.velbenia.contaponto.dao;

import com.velbenia.contaponto.model.ConfigJornada;

import java.util.Map;

/**
 * The weekly schedule, one ConfigJornada per Joda day of week (1 Monday to 7 Sunday).
 */
public interface ConfigJornadaDAO {

    Map<Integer, ConfigJornada> getWeekdayMap();

    /**
     * weekday uses the same 1 to 7 numbering as the map keys.
     */
    ConfigJornada getByWeekday(int weekday);
}
