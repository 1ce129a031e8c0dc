package com.velbenia.contaponto.dao;

import com.velbenia.contaponto.model.Jornada;

import org.joda.time.LocalDate;

/**
 * Storage of the worked days.
 */
public interface JornadaDAO {

    /**
     * The lookup is by calendar date only, since a LocalDate carries no time of day or zone.
     */
    Jornada findJornada(LocalDate date);

    Jornada createJornada(LocalDate date);
}
