/*
 * Builds one HSSF (binary Excel) workbook for the spreadsheet export, one sheet at a time. The
 * constructor creates the fonts and six cell styles once, and every cell written later reuses one
 * of them. For each sheet the caller must call createSheet, then writeHeader, then writeJornada
 * once per record on the row after the previous return value, then writeTotals on the following
 * row. Row indices are threaded through those return values rather than stored here. write
 * serializes everything at the end.
 */
package com.velbenia.contaponto.export;

import android.content.Context;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.util2.DateFormats;
import com.velbenia.contaponto.dto.HorarioDTO;
import com.velbenia.contaponto.dto.JornadaDTO;
import com.velbenia.contaponto.format.MinutesFormatter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class WorkbookBuilder {

    private final Context context;
    /**
     * Used for both the sheet name and the merged title row, so the two always match; month and
     * weekday names follow the formatter's default locale.
     */
    private final DateTimeFormatter monthYearFormatter;
    private final DateTimeFormatter dayFormatter;
    /**
     * EE prints a short weekday name, written next to the two-digit day number.
     */
    private final DateTimeFormatter weekdayFormatter;

    private final HSSFWorkbook workbook;
    private final HSSFFont boldFont;
    private final HSSFFont colorFont;
    private final HSSFFont titleFont;

    private final HSSFCellStyle headerStyle;
    private final HSSFCellStyle titleStyle;
    private final HSSFCellStyle plainStyle;
    private final HSSFCellStyle strikeStyle;
    private final HSSFCellStyle highlightStyle;
    private final HSSFCellStyle totalStyle;

    /**
     * Every style built in the constructor uses THIN on all four sides, so neighbouring cells draw
     * a full grid.
     */
    private void applyBorders(CellStyle style, BorderStyle borderStyle) {
        style.setBorderTop(borderStyle);
        style.setBorderBottom(borderStyle);
        style.setBorderLeft(borderStyle);
        style.setBorderRight(borderStyle);
    }

    /**
     * Every cell the builder writes goes through here, so all values, including times and minute
     * totals, are stored as formatted text.
     */
    private void writeCell(Row row, int column, CellStyle style, String text) {
        Cell cell = row.createCell(column);
        cell.setCellStyle(style);
        cell.setCellValue(text);
    }

    public WorkbookBuilder(Context appContext) {
        this.context = appContext;
        monthYearFormatter = DateTimeFormat.forPattern("MMMM - yyyy");
        dayFormatter = DateTimeFormat.forPattern("dd");
        weekdayFormatter = DateTimeFormat.forPattern("EE");

        // Fonts and styles belong to this workbook and are created only here, once, instead of
        // once per cell.
        workbook = new HSSFWorkbook();
        boldFont = workbook.createFont();
        boldFont.setBold(true);
        colorFont = workbook.createFont();
        colorFont.setColor(HSSFFont.COLOR_RED);
        titleFont = workbook.createFont();
        titleFont.setBold(true);
        titleFont.setFontHeightInPoints((short) 12);

        headerStyle = workbook.createCellStyle();
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle.setFont(boldFont);
        applyBorders(headerStyle, BorderStyle.THIN);

        titleStyle = workbook.createCellStyle();
        titleStyle.setAlignment(HorizontalAlignment.CENTER);
        titleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        titleStyle.setFont(titleFont);
        applyBorders(titleStyle, BorderStyle.THIN);

        plainStyle = workbook.createCellStyle();
        plainStyle.setAlignment(HorizontalAlignment.CENTER);
        plainStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        applyBorders(plainStyle, BorderStyle.THIN);

        strikeStyle = workbook.createCellStyle();
        strikeStyle.setAlignment(HorizontalAlignment.CENTER);
        strikeStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        // The strikeout font stays local because only strikeStyle uses it; that style marks
        // horarios flagged as ignored.
        HSSFFont strikeFont = workbook.createFont();
        strikeFont.setStrikeout(true);
        strikeStyle.setFont(strikeFont);
        applyBorders(strikeStyle, BorderStyle.THIN);

        // Red text style for negative balances, both on record rows and on the totals row.
        highlightStyle = workbook.createCellStyle();
        highlightStyle.setAlignment(HorizontalAlignment.CENTER);
        highlightStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        highlightStyle.setFont(colorFont);
        applyBorders(highlightStyle, BorderStyle.THIN);

        // Right-aligned bold style for the Total label and its merged neighbour cell.
        totalStyle = workbook.createCellStyle();
        totalStyle.setAlignment(HorizontalAlignment.RIGHT);
        totalStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        totalStyle.setFont(boldFont);
        applyBorders(totalStyle, BorderStyle.THIN);
    }

    /**
     * Sheet names must be unique within a workbook, so this must be called only once per month;
     * the exporter does exactly that.
     */
    public final Sheet createSheet(LocalDate date) {
        return this.workbook.createSheet(monthYearFormatter.print(date));
    }

    public final void write(OutputStream outputStream) throws IOException {
        workbook.write(outputStream);
    }

    public final int writeHeader(Sheet sheet, LocalDate date) {
        {
            Row row = sheet.createRow(0);//Coordenadas 0, 0
            this.writeCell(row, 0, headerStyle, monthYearFormatter.print(date));
            // Cells 1 to 6 get empty text only so that the header border is drawn across the whole
            // merged title span.
            for (int i = 1; i <= 6; i++) {
                this.writeCell(row, i, headerStyle, "");
            }
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 6));
        }

        //Escrever Header dos dados
        {
            Row row = sheet.createRow(1);//Coordenadas 1, 0
            this.writeCell(row, 0, headerStyle, context.getString(R.string.ma_dia_label));
            // The day label spans columns 0 and 1, matching the day number and weekday columns
            // written for each record.
            sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, 1));
            this.writeCell(row, 2, headerStyle, context.getString(R.string.ma_tempo_label));
            this.writeCell(row, 3, headerStyle, context.getString(R.string.ma_saldo_label));
            this.writeCell(row, 4, headerStyle, context.getString(R.string.ma_entrada_label));
            this.writeCell(row, 5, headerStyle, context.getString(R.string.ma_saida_label));
            this.writeCell(row, 6, headerStyle, context.getString(R.string.ma_nota_label));
        }

        // POI widths are in 1/256 of a character: columns 4 and 5 get three characters more than
        // the default, and the note column gets three times the default.
        sheet.setColumnWidth(4, (sheet.getDefaultColumnWidth() + 3) * 256);
        sheet.setColumnWidth(5, (sheet.getDefaultColumnWidth() + 3) * 256);
        sheet.setColumnWidth(6, sheet.getDefaultColumnWidth() * 3 * 256);
        // The default row height is in twips; scaling by 1.5 and truncating to short makes every
        // row of the sheet taller.
        sheet.setDefaultRowHeight((short) (sheet.getDefaultRowHeight() * 1.5));

        // This is the index of the last header row, not a row count.
        return 1;//Último linha
    }

    public final void writeTotals(Sheet sheet, int lastRow, Minutes tempoTotal, Minutes saldoTotal) {
        String tempStr = MinutesFormatter.INSTANCE.format(tempoTotal, false);
        String saldoStr = MinutesFormatter.INSTANCE.format(saldoTotal, true);

        HSSFCellStyle saldoStyle = plainStyle;
        // ZERO.isGreaterThan is true only for a negative total balance, which switches that cell
        // to red; a zero balance stays plain.
        if (Minutes.ZERO.isGreaterThan(saldoTotal)) {
            saldoStyle = highlightStyle;
        }

        Row row = sheet.createRow(lastRow);
        writeCell(row, 0, totalStyle, context.getString(R.string.ma_total));
        writeCell(row, 1, totalStyle, "");
        writeCell(row, 2, plainStyle, tempStr);
        writeCell(row, 3, saldoStyle, saldoStr);
        // Merging columns 0 and 1 lines the label up under the two-column day header; column 1
        // still gets an empty cell so the border is drawn.
        sheet.addMergedRegion(new CellRangeAddress(lastRow, lastRow, 0, 1));
    }

    public final int writeJornada(Sheet sheet, int lastRow, JornadaDTO jornadaDTO) {
        List<HorarioDTO> horariosList = jornadaDTO.getHorarios();
        // A null or empty list counts as one so a record without entries still takes exactly one
        // row.
        int horariosCount = horariosList != null && !horariosList.isEmpty() ? horariosList.size() : 1;
        // rowsPerDay counts the extra rows below the first: 3 horarios give 2, so the record uses
        // rows lastRow to lastRow + 2, while a null, empty or single-entry list gives 0 and one
        // row.
        int rowsPerDay = horariosCount - 1;

        Row row = sheet.createRow(lastRow);

        //Salva data
        {
            // Date, weekday, total and balance are written only on the first row; the merges at
            // the end stretch them over the record's other rows.
            writeCell(row, 0, titleStyle, dayFormatter.print(jornadaDTO.getData()));
            writeCell(row, 1, plainStyle, weekdayFormatter.print(jornadaDTO.getData()));
        }

        HSSFCellStyle tempoStyleFirst = plainStyle;

        // A negative balance turns the balance cell in column 3 red.
        if (Minutes.ZERO.isGreaterThan(jornadaDTO.getSaldo())) {
            tempoStyleFirst = highlightStyle;
        }

        String minStr = MinutesFormatter.INSTANCE.format(jornadaDTO.getTotalMinutos(), false);
        String saldoStr = MinutesFormatter.INSTANCE.format(jornadaDTO.getSaldo(), true);

        writeCell(row, 2, plainStyle, minStr);
        writeCell(row, 3, tempoStyleFirst, saldoStr);

        if (jornadaDTO.getHorarios() != null) {
            int i = 0;
            for (HorarioDTO horarioDTO : jornadaDTO.getHorarios()) {
                HSSFCellStyle style = plainStyle;
                // Ignored horarios strike through only their entry and exit times; the note column
                // keeps the plain style.
                if (horarioDTO.isIgnorado()) {
                    style = strikeStyle;
                }

                writeCell(row, 4, style, DateFormats.INSTANCE.getTimeFormat().print(horarioDTO.getEntrada()));
                LocalDateTime saida = horarioDTO.getSaida();
                String saidaString;
                if (saida != null) {
                    saidaString = DateFormats.INSTANCE.getTimeFormat().print(saida);
                } else {
                    saidaString = "--";
                }
                writeCell(row, 5, style, saidaString);
                String nota = horarioDTO.getNota();
                if (nota == null) {
                    nota = "--";
                }
                writeCell(row, 6, plainStyle, nota);

                //Cada horário seguinte fica na linha de baixo
                if (i < rowsPerDay) {
                    // A next row is created only while more horarios remain, so the last one
                    // leaves no empty row behind; with 3 horarios, rows lastRow + 1 and lastRow +
                    // 2 are created at i = 0 and i = 1.
                    row = sheet.createRow(lastRow + i + 1);
                }
                i++;
            }
        }

        // Only multi-row records are merged, since a one-row record has nothing to span; columns 4
        // to 6 are never merged because each horario has its own values there.
        if (rowsPerDay > 0) {
            sheet.addMergedRegion(new CellRangeAddress(lastRow, lastRow + rowsPerDay, 0, 0));
            sheet.addMergedRegion(new CellRangeAddress(lastRow, lastRow + rowsPerDay, 1, 1));
            sheet.addMergedRegion(new CellRangeAddress(lastRow, lastRow + rowsPerDay, 2, 2));
            sheet.addMergedRegion(new CellRangeAddress(lastRow, lastRow + rowsPerDay, 3, 3));
        }

        // Returns the index of the record's last row, which the caller pre-increments for the next
        // record or for the totals row.
        return lastRow + rowsPerDay;
    }

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {

        new Companion(null);
    }
}
