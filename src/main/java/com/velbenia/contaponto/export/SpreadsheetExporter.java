/*
 * Turns a list of Jornada records into a spreadsheet with one sheet per calendar month. export
 * sorts the records by time and groups them by month in sorted order. It passes each group to
 * writeMonth, which maps every record to a JornadaDTO with the injected Mapper, writes its rows
 * through one shared WorkbookBuilder and sums the time and balance totals. The workbook reaches
 * the stream only after every month is done, so a failure midway writes nothing to it.
 */
package com.velbenia.contaponto.export;

import android.content.Context;

import com.velbenia.contaponto.dto.JornadaDTO;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.util.DateUtilsKt;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import common.base.mapping.core.Mapper;

import org.apache.poi.ss.usermodel.Sheet;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;

public final class SpreadsheetExporter implements JornadaExporter {

    private final Context context;
    private final Mapper<Jornada, JornadaDTO> jornadaMapper;

    public SpreadsheetExporter(Context appContext, Mapper<Jornada, JornadaDTO> jornadaDTOMapper) {
        this.context = appContext;
        this.jornadaMapper = jornadaDTOMapper;
    }

    @Override
    public void export(List<? extends Jornada> jornadas, OutputStream outputStream) throws IOException {
        List<Jornada> sortedList = CollectionsKt.sortedWith((Iterable) jornadas, (Comparator) new JornadaDateComparator());
        // Insertion order plus the already sorted input puts the sheets in chronological order of
        // each month's first record.
        Map<String, List<Jornada>> listsByMonth = new LinkedHashMap();

        //Agrupa as jornadas por ano/mês, mantendo a ordem
        for (Jornada jornada : sortedList) {
            String key = monthKey(jornada);
            List<Jornada> innerList = listsByMonth.get(key);
            if (innerList == null) {
                innerList = new ArrayList<>();
                listsByMonth.put(key, innerList);
            }
            innerList.add(jornada);
        }

        WorkbookBuilder builder = new WorkbookBuilder(context);
        for (List<Jornada> list : listsByMonth.values()) {
            writeMonth(builder, list);
        }
        builder.write(outputStream);
    }

    /**
     * The key is the year, a slash and the unpadded month number, e.g. "Y/3" for a March date of
     * year Y, so the same month in different years stays in separate buckets.
     */
    private String monthKey(Jornada jornada) {
        LocalDate date = DateUtilsKt.utcToLocalDate(jornada.readData());
        return date.getYear() + "/" + date.getMonthOfYear();
    }

    private void writeMonth(WorkbookBuilder builder, List<? extends Jornada> jornadas) {
        // The list is never empty here, because export only creates a bucket when it is about to
        // add a record to it.
        LocalDate mesAno = DateUtilsKt.utcToLocalDate(CollectionsKt.first(jornadas).readData());

        Sheet sheet = builder.createSheet(mesAno);
        int lastRow = builder.writeHeader(sheet, mesAno);

        Minutes tempoTotal = Minutes.ZERO;
        Minutes saldoTotal = Minutes.ZERO;

        List<JornadaDTO> jornadaDTOs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(jornadas, 10));
        for (Jornada jornada : jornadas) {
            jornadaDTOs.add(jornadaMapper.map(jornada));
        }

        for (JornadaDTO jornadaDTO : jornadaDTOs) {
            // writeJornada returns the last row it used, which is further down when a record has
            // several horarios, so the next record starts just below it.
            lastRow = builder.writeJornada(sheet, ++lastRow, jornadaDTO);
            tempoTotal = tempoTotal.plus(jornadaDTO.getTotalMinutos());
            saldoTotal = saldoTotal.plus(jornadaDTO.getSaldo());
        }

        // Totals go on the row right after the last record's rows, e.g. two single-row records on
        // rows 2 and 3 put the totals on row 4.
        builder.writeTotals(sheet, ++lastRow, tempoTotal, saldoTotal);
    }

    public static final class JornadaDateComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t2) {
            return ComparisonsKt.compareValues(((Jornada) t).readData().getTime(), ((Jornada) t2).readData().getTime());
        }
    }
}
