/*
 * Declares storage of clock entries keyed by an integer id, each created under a Jornada at a
 * LocalTime and looked up by id or by LocalDate.
 */
package com.velbenia.contaponto.dao;

import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.model.Jornada;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Storage of the clock entries.
 */
public interface HorarioDao {

    int nextHorarioId();

    Horario getHorarioById(int horarioId);

    Horario createHorario(int horarioId, Jornada jornada, LocalTime time);

    List<Horario> getHorariosByDate(LocalDate date);

    Horario findSaidaHorario(LocalDate date);
}
