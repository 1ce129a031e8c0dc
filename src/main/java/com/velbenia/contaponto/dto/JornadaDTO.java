/*
 * Immutable view of one day: its date, a holiday flag and its list of HorarioDTO entries, plus two
 * Minutes totals set later through setters. Equality and hashing cover only the three constructor
 * values, so the totals never affect comparison. The second constructor takes a bit mask marking
 * omitted arguments and forwards to the first.
 */
package com.velbenia.contaponto.dto;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Minutes;

/**
 * Read-only day view. saldo and totalMinutos are filled in after construction and start
 * as null.
 */
public final class JornadaDTO {
    private final LocalDate data;
    private final boolean feriado;
    private final List<HorarioDTO> horarios;
    private Minutes saldo;
    private Minutes totalMinutos;

    public JornadaDTO(LocalDate data, boolean feriado,
                      List<HorarioDTO> horarios) {
        this.data = data;
        this.feriado = feriado;
        this.horarios = horarios;
    }

    // Bits of mask mark the arguments that take their default value
    public JornadaDTO(LocalDate data, boolean feriado, List horarios, int mask, DefaultConstructorMarker marker) {
        // Bit 2 replaces feriado with false and bit 4 replaces horarios with null, while data is
        // always passed through. For example, mask 6 yields (data, false, null) whatever feriado
        // and horarios were given.
        this(data, (mask & 2) != 0 ? false : feriado, (mask & 4) != 0 ? null : horarios);
    }


    public final LocalDate getData() {
        return data;
    }

    public final void setSaldo(Minutes minutes) {
        saldo = minutes;
    }

    public final void setTotalMinutos(Minutes minutes) {
        totalMinutos = minutes;
    }

    public final boolean isFeriado() {
        return feriado;
    }

    public final List<HorarioDTO> getHorarios() {
        return horarios;
    }

    public final Minutes getSaldo() {
        return saldo;
    }

    public final Minutes getTotalMinutos() {
        return totalMinutos;
    }

    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof JornadaDTO)) return false;

        JornadaDTO other = (JornadaDTO) o;

        // horarios is compared with List equality, so order matters and each HorarioDTO is matched
        // by its own equals, which ignores minutos.
        return Intrinsics.areEqual(data, other.data) && feriado == other.feriado && Intrinsics.areEqual(horarios, other.horarios);
    }

    /**
     * Uses the same three values as equals, with a null date or list counted as 0.
     */
    public int hashCode() {
        int hash = data != null ? data.hashCode() : 0;
        hash = hash * 31 + (feriado ? 1 : 0);
        hash = hash * 31 + (horarios != null ? horarios.hashCode() : 0);
        return hash;
    }

    public String toString() {
        return "JornadaDTO(data=" + data + ", feriado=" + feriado + ", horarios=" + horarios + ")";
    }
}
