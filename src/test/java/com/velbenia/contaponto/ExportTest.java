/*
 * Checks the spreadsheet export two ways. One test runs end to end, from the main menu through
 * ExportActivity's period buttons and date pickers to the shared file. The other calls
 * SpreadsheetExporter on all stored Jornadas and writes into memory. Both read the result back
 * with Apache POI and compare rows flattened by cells, which also marks struck-through and
 * highlighted cells, so layout, totals, ignored records and merged cells are all checked as text.
 * Records come from punch, which stores an entrada and, when given, closes it with a saída.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;


import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.velbenia.contaponto.export.SpreadsheetExporter;
import com.velbenia.contaponto.horario.usecase.AlterarStatus;
import com.velbenia.contaponto.horario.usecase.RegistrarPonto;
import com.velbenia.contaponto.mapping.JornadaMapper;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.persistence.jornada.JornadaEditor;
import com.velbenia.contaponto.view.activity.ExportActivity;
import com.velbenia.contaponto.view.activity.MainActivity;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.TimeZone;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Export to a spreadsheet, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTestsFolders() throws Exception {
        Screens.forgetFileProviderFolders();
    }

    /** A row's seven cells, "|"-joined; "~" marks a struck-through cell, "!" a highlighted one. */
    static String cells(HSSFWorkbook book, Sheet sheet, int index) {
        StringBuilder out = new StringBuilder();
        for (int c = 0; c < 7; c++) {
            // A missing cell adds an empty field, so a row with only a first cell still yields six
            // separators, as in the title row.
            Cell cell = sheet.getRow(index).getCell(c);
            // The font is found in the workbook through the cell style's font index; it is read
            // only for cells that exist.
            HSSFFont font = cell == null ? null : book.getFontAt(cell.getCellStyle().getFontIndex());
            out.append(c > 0 ? "|" : "").append(cell == null ? "" : (font.getStrikeout() ? "~" : "")
                    + (font.getColor() == 10 ? "!" : "") + cell.getStringCellValue());
        }
        return out.toString();
    }

    /** Punches as the day screen does: entrada, then saída if given; hhmm. */
    void punch(LocalDate day, int from, int... to) {
        // hhmm is split by division: 1230 gives hour 12 and minute 30.
        new RegistrarPonto().registrarPonto(app, day, new LocalTime(from / 100, from % 100));
        if (to.length > 0) {
            // The second punch on the same day closes the record the first one opened.
            punch(day, to[0]);
        }
    }

    static void assertPeriod(ExportActivity activity, LocalDate start, LocalDate end) {
        DateTimeFormatter format = DateTimeFormat.forPattern("dd/MM/yyyy");
        // The label is the ex_periodo string filled with both dates as dd/MM/yyyy.
        assertEquals(activity.getString(R.string.ex_periodo, format.print(start), format.print(end)),
                Screens.text(activity.getWindow().getDecorView(), R.id.ex_periodo));
    }

    /** Taps a date button and answers its calendar picker as the user would. */
    static void pickDate(ExportActivity activity, int button, String tag, LocalDate date) {
        activity.findViewById(button).performClick();
        Screens.settle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The picker takes a 0-based month.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getView().findViewById(R.id.done_button).performClick();
        Screens.settle();
    }

    @Test
    public void userExportsAPeriodAndGetsOneSheetPerMonth() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        org.joda.time.DateTimeZone.getDefault(); // keeps Joda's zone as it is
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo")); // where the app's users are
        try {
            LocalDate wednesday = new LocalDate(2024, 1, 31);
            LocalDate thursday = new LocalDate(2024, 2, 1);
            punch(wednesday, 800, 1200);
            punch(wednesday, 1300, 1700);
            punch(thursday, 800, 1600);
            // Friday's open record lies outside the period picked below.
            punch(thursday.plusDays(1), 800);
            new AlterarStatus().alterarStatus(app, 2, true); // Wed 13:00

            try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
                // The menu click only records the start of ExportActivity, so the intent is taken
                // and the activity built from it by hand, with MainActivity paused and stopped as
                // if covered.
                shadowOf(main.get()).clickMenuItem(R.id.nav_exportar);
                Intent intent = shadowOf(main.get()).getNextStartedActivity();
                main.pause().stop();
                ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The permission is granted on the shadow and the result is delivered directly, as
                // if the user had just allowed it.
                activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[] {PackageManager.PERMISSION_GRANTED});

                LocalDate today = LocalDate.now();
                activity.findViewById(R.id.ex_semana).performClick();
                // Joda numbers Monday 1 and Sunday 7, so the week button should cover Monday to
                // Sunday of today's week.
                assertPeriod(activity, today.withDayOfWeek(1), today.withDayOfWeek(7));
                activity.findViewById(R.id.ex_mes).performClick();
                assertPeriod(activity, today.withDayOfMonth(1), today.dayOfMonth().withMaximumValue());
                activity.findViewById(R.id.ex_ano).performClick();
                assertPeriod(activity, today.withDayOfYear(1), today.dayOfYear().withMaximumValue());
                pickDate(activity, R.id.ex_inicio, "inicio", wednesday);
                pickDate(activity, R.id.ex_fim, "fim", thursday);
                assertPeriod(activity, wednesday, thursday);

                activity.findViewById(R.id.ex_gerar).performClick(); // disabled while the task runs
                Screens.waitUntil(() -> activity.findViewById(R.id.ex_gerar).isEnabled());
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                // Earlier starts are drained until the share chooser, whose wrapped intent carries
                // the file as EXTRA_STREAM.
                while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
                    chooser = shadowOf(activity).getNextStartedActivity(); // skips the earlier starts
                }
                // The file name joins the period's first and last dates as yyyyMMdd.
                File file = new File(activity.getExternalFilesDir("temp"), "ContaPonto_20240131_20240201.xls");
                Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
                assertEquals("content://com.velbenia.contaponto.fileprovider/temp/" + file.getName(), shared.toString());

                try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
                    // The period crosses a month end, so January and February each get a sheet.
                    assertEquals(2, book.getNumberOfSheets());
                    Sheet january = book.getSheetAt(0);
                    String title = DateTimeFormat.forPattern("MMMM - yyyy").print(wednesday);
                    assertEquals(title, january.getSheetName());
                    assertEquals(title + "||||||", cells(book, january, 0));
                    assertEquals("Dia||Tempo|Saldo|Entrada|Saída|Nota", cells(book, january, 1));
                    // Only 08:00-12:00 counts because 13:00-17:00 is ignored: 240 minutes against
                    // 480 leaves -04:00, marked with the highlight.
                    assertEquals("31|Wed|04:00|!-04:00|08:00|12:00|--", cells(book, january, 2));
                    // The ignored record's times are struck through, and its day columns are left
                    // empty.
                    assertEquals("||||~13:00|~17:00|--", cells(book, january, 3));
                    assertEquals("Total||04:00|!-04:00|||", cells(book, january, 4));
                    Sheet february = book.getSheetAt(1);
                    assertEquals(DateTimeFormat.forPattern("MMMM - yyyy").print(thursday), february.getSheetName());
                    // Thursday's 08:00-16:00 meets the workload exactly, +00:00, with no
                    // highlight.
                    assertEquals("01|Thu|08:00|+00:00|08:00|16:00|--", cells(book, february, 2));
                    assertEquals("Total||08:00|+00:00|||", cells(book, february, 3));
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rowRulesEmptyDaySeveralRecordsNegativeBalance() throws Exception {
        LocalDate monday = new LocalDate(2024, 3, 4);
        new JornadaEditor().updateDay(monday, true); // a holiday without records
        punch(monday.plusDays(1), 800, 1000);
        punch(monday.plusDays(1), 1030, 1230);
        punch(monday.plusDays(1), 1300, 1700);
        punch(monday.plusDays(2), 800, 1000);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Exporting every Jornada straight to memory leaves out the activity and the share
            // step.
            new SpreadsheetExporter(app, new JornadaMapper())
                    .export(realm.where(Jornada.class).findAll(), out);
        }
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            Sheet march = book.getSheetAt(0);
            // The holiday without records shows zero time and balance and empty time columns.
            assertEquals("04|Mon|00:00|+00:00|||", cells(book, march, 2));
            // Tuesday's records total 120 + 120 + 240 = 480 minutes, +00:00; only its first row
            // carries the day, weekday, time and balance.
            assertEquals("05|Tue|08:00|+00:00|08:00|10:00|--", cells(book, march, 3));
            assertEquals("||||10:30|12:30|--", cells(book, march, 4));
            assertEquals("||||13:00|17:00|--", cells(book, march, 5));
            // Wednesday's 120 minutes leave -06:00, so the total is 0 + 0 - 6 h.
            assertEquals("06|Wed|02:00|!-06:00|08:00|10:00|--", cells(book, march, 6));
            assertEquals("Total||10:00|!-06:00|||", cells(book, march, 7));
            // Columns 0 to 3 are merged over rows 3-5, Tuesday's three record rows.
            for (int column = 0; column < 4; column++) {
                assertTrue(march.getMergedRegions().contains(new CellRangeAddress(3, 5, column, column)));
            }
        }
    }
}
