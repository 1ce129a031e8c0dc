/*
 * Covers the week, month and period summaries opened from MainActivity's menu, plus the day detail
 * screen. Each test first stores punches through RegistrarPonto, then opens a screen, so the
 * summaries read data that already exists. The fields controller, activity and root are shared by
 * the helpers, and open and rotate replace them so that later lookups hit the screen now shown.
 * Totals are checked through assertTotals, which waits until the day count and the number of list
 * rows agree. Balances follow an 8 h workload on weekdays and none on weekends: worked time above
 * the workload counts as positive, below it as negative.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velbenia.contaponto.Screens.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.expirationpicker.ExpirationPicker;
import com.velbenia.contaponto.horario.usecase.RegistrarPonto;
import com.velbenia.contaponto.util2.DateFormats;
import com.velbenia.contaponto.view.activity.MainActivity;
import com.velbenia.contaponto.view.activity.ResumoDiaActivity;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Week, month and period summaries from MainActivity's menu, and the day detail. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    /**
     * A fixed Monday, 4 March 2024, keeps the month and period totals the same whatever day the
     * tests run.
     */
    static final LocalDate MONDAY = new LocalDate(2024, 3, 4);
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and replaced on each call, so the helpers always act on the latest activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    View root;

    void open(int menuItem) {
        // Builds a new MainActivity on every call; the period test calls open twice to see what a
        // fresh screen loads.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        shadowOf(activity).clickMenuItem(menuItem);
        settle();
    }

    /** A rotation: the screen is made again from its saved state. */
    void rotate() {
        // After recreate, controller.get returns the new instance, so activity and root must be
        // fetched again or later lookups read the old views.
        controller.recreate();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        settle();
    }

    /**
     * Stores two punches at whole hours on one date; for example 8 and 17 give 9 h worked.
     */
    void record(LocalDate date, int from, int to) {
        new RegistrarPonto().registrarPonto(app, date, new LocalTime(from, 0));
        new RegistrarPonto().registrarPonto(app, date, new LocalTime(to, 0));
    }

    void assertTotals(String dias, String tempo, String saldo) {
        // Waits until both the day count text and the list's row count match; dias must be a plain
        // number, since it is parsed as an int.
        waitUntil(() -> text(root, R.id.re_dias).equals(dias)
                && list(root, R.id.re_lista).getChildCount() == Integer.parseInt(dias));
        assertEquals(tempo, text(root, R.id.re_tempo));
        assertEquals(saldo, text(root, R.id.re_saldo));
    }

    void toggle(int id) {
        // The click goes to the inner value view of the option row, not to the row itself.
        root.findViewById(id).findViewById(R.id.value).performClick();
    }

    void pickDate(int id, String tag, LocalDate date) {
        root.findViewById(id).performClick();
        settle();
        CalendarDatePickerDialogFragment dialog =
                (CalendarDatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The picker takes a zero-based month, so February 2024 is passed as 1.
        dialog.onDayOfMonthSelected(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.requireView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        settle();
    }

    static String date(LocalDate date) {
        // Uses the app's own date format; the checks below expect ten characters such as
        // "01/02/2024".
        return DateFormats.INSTANCE.getDateFormat().print(date);
    }

    static String month(LocalDate date) {
        // Full month name in the default locale, upper-cased to match the title.
        return DateTimeFormat.forPattern("MMMM").print(date).toUpperCase();
    }

    @Test
    public void weekSummaryListsMondayToSundayWithSwitchesAndOpensADay() {
        // The Monday of the previous week, so the stored punches fall in a week that lies wholly
        // in the past.
        LocalDate monday = LocalDate.now().minusWeeks(1).withDayOfWeek(1);
        record(monday, 8, 17);              // 9 h against 8 h
        record(monday.plusDays(5), 9, 10);  // Saturday, no workload
        open(R.id.nav_resumo_semana);
        // The screen opens on the current week; one step back shows the week with the punches.
        root.findViewById(R.id.rs_sem_anterior).performClick();
        assertEquals(date(monday) + " a " + date(monday.plusDays(6)), text(root, R.id.rs_semana));
        // Seven days listed; 9 h on Monday plus 1 h on Saturday give 10:00, and the balance is
        // Monday's +01:00 plus Saturday's +01:00.
        assertTotals("7", "10:00", "+02:00");
        // Row 5 is Saturday, where the whole hour is extra because there is no workload.
        assertEquals("+01:00", text(list(root, R.id.re_lista).getChildAt(5).findViewById(R.id.li_per_saldo_dia), R.id.text));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        toggle(R.id.re_apenas_marcados);
        // With only days that have punches kept, two rows remain and the totals do not change.
        assertTotals("2", "10:00", "+02:00");
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_apenas_marcados), false));
        // Switched off again, so the later checks list all seven days.
        toggle(R.id.re_apenas_marcados);

        rotate(); // keeps the shown week; the next week follows it
        assertEquals(date(monday) + " a " + date(monday.plusDays(6)), text(root, R.id.rs_semana));
        root.findViewById(R.id.rs_proxima_sem).performClick();
        // The first ten characters are the start date of the following week.
        assertEquals(date(monday.plusWeeks(1)), text(root, R.id.rs_semana).substring(0, 10));
        assertTotals("7", "00:00", "+00:00");
        toggle(R.id.re_esconder_hoje); // leaves the days before today
        // Days before today only: getDayOfWeek gives Monday as 1, so on a Thursday (4) three rows
        // remain and on a Monday none.
        assertTotals(String.valueOf(LocalDate.now().getDayOfWeek() - 1), "00:00", "+00:00");
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_esconder_hoje), false));

        root.findViewById(R.id.rs_sem_anterior).performClick();
        // This option is still on, yet the past week keeps all seven rows, since all its days come
        // before today.
        assertTotals("7", "10:00", "+02:00");
        list(root, R.id.re_lista).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResumoDiaActivity.class.getName(), started.getComponent().getClassName());
        // The extra holds the date in LocalDate.toString form, year-month-day.
        assertEquals(monday.toString(), started.getStringExtra("data"));
    }

    @Test
    public void monthSummaryFollowsTheMonthPickerAndTheMonthButtons() {
        // February 2024 gets a 9 h Thursday and a 1 h Saturday, each +01:00; the Monday in March
        // gets 4 h, which is 4 h short.
        record(new LocalDate(2024, 2, 1), 8, 17);   // Thursday: +01:00
        record(new LocalDate(2024, 2, 3), 10, 11);  // Saturday: +01:00
        record(MONDAY, 8, 12);                      // -04:00
        open(R.id.nav_resumo_mes);
        root.findViewById(R.id.rm_mesano_container).performClick();
        settle();
        View picker = activity.getSupportFragmentManager().findFragmentByTag("expiration_dialog").requireView();
        ((ExpirationPicker) picker.findViewById(com.codetroopers.betterpickers.R.id.expiration_picker))
                .setExpiration(2024, 2);
        picker.findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        settle();
        assertEquals(month(MONDAY.minusMonths(1)), text(root, R.id.rm_mesano_titulo));
        assertEquals("2024", text(root, R.id.rm_mesano_subtitulo));
        // 2024 is a leap year, so February has 29 days; 9 h plus 1 h make 10:00 and the two
        // balances make +02:00.
        assertTotals("29", "10:00", "+02:00");

        rotate(); // keeps the shown month; the next month follows it
        assertEquals(month(MONDAY.minusMonths(1)), text(root, R.id.rm_mesano_titulo));
        root.findViewById(R.id.rm_proximo_mes).performClick();
        // March has 31 days and only the 4 h Monday, so the balance is -04:00.
        assertTotals("31", "04:00", "-04:00");
        assertEquals(month(MONDAY), text(root, R.id.rm_mesano_titulo));
        root.findViewById(R.id.rm_mes_anterior).performClick();
        // Two steps back from March reach January, which has 31 days and no punches.
        root.findViewById(R.id.rm_mes_anterior).performClick();
        assertTotals("31", "00:00", "+00:00");
        assertEquals(month(MONDAY.minusMonths(2)), text(root, R.id.rm_mesano_titulo));
    }

    @Test
    public void periodSummaryPickersSetAndSaveThePeriod() {
        record(new LocalDate(2024, 2, 1), 8, 17);
        record(MONDAY, 8, 12);
        open(R.id.nav_resumo_periodo);

        // The tags tell the start picker from the end picker.
        pickDate(R.id.rp_inicio, "inicio", new LocalDate(2024, 2, 1));
        pickDate(R.id.rp_fim, "fim", MONDAY);
        assertEquals("01/02/2024", text(root, R.id.rp_inicio));
        assertEquals("04/03/2024", text(root, R.id.rp_fim));
        // From 1 February to 4 March inclusive is 29 + 4 = 33 days; 9 h + 4 h = 13:00 and +01:00 -
        // 04:00 = -03:00.
        assertTotals("33", "13:00", "-03:00");
        // The end date is stored as the epoch milliseconds of its midnight in the default time
        // zone.
        assertEquals(MONDAY.toDate().getTime(), PreferenceManager.getDefaultSharedPreferences(app)
                .getLong(app.getString(R.string.pref_dtfim_periodo), 0));
        rotate(); // keeps the picked period
        assertEquals("01/02/2024", text(root, R.id.rp_inicio));
        assertEquals("04/03/2024", text(root, R.id.rp_fim));

        // A new activity shows the same period, so it is read back from the stored preferences.
        open(R.id.nav_resumo_periodo); // next time
        assertEquals("01/02/2024", text(root, R.id.rp_inicio));
        assertEquals("04/03/2024", text(root, R.id.rp_fim));
        assertTotals("33", "13:00", "-03:00");
    }

    @Test
    public void dayDetailShowsTheGivenDateAndPunchesOnIt() {
        record(MONDAY, 8, 12);
        // The date travels as text in the same form the week summary puts in its intent.
        Intent intent = new Intent(app, ResumoDiaActivity.class).putExtra("data", MONDAY.toString());
        ResumoDiaActivity detail = Robolectric.buildActivity(ResumoDiaActivity.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals(DateTimeFormat.forPattern("EEEE, dd/MM/yyyy").print(MONDAY).toUpperCase(),
                ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        // The two punches of 08:00 and 12:00 form a single row.
        waitUntil(() -> list(screen, R.id.rg_lista).getChildCount() == 1);
        assertEquals("-04:00", text(screen, R.id.rg_saldo));

        screen.findViewById(R.id.marcar).performClick();
        settle();
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("time_dialog"));
        detail.onDialogTimeSet(1, 13, 0); // the time picker's answer to its handler, this activity
        waitUntil(() -> list(screen, R.id.rg_lista).getChildCount() == 2);
        assertEquals("13:00", text(list(screen, R.id.rg_lista).getChildAt(1).findViewById(R.id.ma_entrada), R.id.text));
        // 4 h worked leaves 4 h of the 8 h workload, so starting again at 13:00 ends at 17:00.
        assertEquals("17:00", text(screen, R.id.rg_saida_prev));
    }
}
