/*
 * Immutable value carrier for one clock entry: id, entry and exit times, a note and an ignored
 * flag, all fixed by the constructor. It also holds a minutos value, the only mutable field, which
 * is set afterward through setMinutos. equals, hashCode and toString all read the same five
 * constructor fields and leave minutos out.
 */
package com.velbenia.contaponto.dto;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;

public final class HorarioDTO {
    private final int horarioId;
    private final LocalDateTime entrada;
    private final LocalDateTime saida;
    private final String nota;
    private final boolean ignorado;
    /**
     * Starts as null and takes no part in equality, hashing or the string form, so setting it
     * never changes how two instances compare.
     */
    private Minutes minutos;

    public HorarioDTO(int horarioId, LocalDateTime entrada, LocalDateTime saida, String nota,
                      boolean ignorado) {
        this.horarioId = horarioId;
        this.entrada = entrada;
        this.saida = saida;
        this.nota = nota;
        this.ignorado = ignorado;
    }

    public final LocalDateTime getEntrada() {
        return entrada;
    }

    public final void setMinutos(Minutes minutos) {
        this.minutos = minutos;
    }

    public final int getHorarioId() {
        return horarioId;
    }

    public final boolean isIgnorado() {
        return ignorado;
    }

    public final String getNota() {
        return nota;
    }

    public final LocalDateTime getSaida() {
        return saida;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HorarioDTO)) return false;

        HorarioDTO other = (HorarioDTO) o;

        // Intrinsics.areEqual treats two nulls as equal, so an entry with no saida matches another
        // entry with no saida.
        return horarioId == other.horarioId && Intrinsics.areEqual(entrada, other.entrada)
                && Intrinsics.areEqual(saida, other.saida) && Intrinsics.areEqual(nota, other.nota)
                && ignorado == other.ignorado;
    }

    public final Minutes getMinutos() {
        return minutos;
    }

    public int hashCode() {
        // Combines the fields in the same order as equals, using the usual 31 multiplier, with
        // null counted as 0 and ignorado as 1 or 0. For example, id 7 with every reference null
        // and ignorado true gives 7, 217, 6727, 208537 and finally 208537*31+1 = 6464648.
        int hash = horarioId;
        hash = hash * 31 + (entrada != null ? entrada.hashCode() : 0);
        hash = hash * 31 + (saida != null ? saida.hashCode() : 0);
        hash = hash * 31 + (nota != null ? nota.hashCode() : 0);
        hash = hash * 31 + (ignorado ? 1 : 0);
        return hash;
    }

    public String toString() {
        return "HorarioDTO(id=" + horarioId + ", entrada=" + entrada + ", saida="
                + saida + ", nota=" + nota + ", ignorado=" + ignorado + ")";
    }
}
