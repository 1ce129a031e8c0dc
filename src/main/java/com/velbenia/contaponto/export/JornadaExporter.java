/*
 * Contract for writing a list of Jornada records to an output stream in some export format.
 */
package com.velbenia.contaponto.export;

import com.velbenia.contaponto.model.Jornada;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface JornadaExporter {

    void export(List<? extends Jornada> jornadas, OutputStream outputStream) throws IOException;
}
