/*
 * Drives MainActivity under Robolectric as a user would, through the punch buttons, the time and
 * date pickers, each row's popup menu and the note and delete dialogs. It then checks both the
 * fields shown and the records stored in Realm. Helpers find views by id through Screens, and
 * stored reads a day's records straight from Realm for the assertions; DayRulesTest reuses MONDAY
 * and stored. Screens.waitUntil is used wherever a check has to wait for the screen to show a new
 * value. Every test begins in start, which sets 24-hour time and launches the activity.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velbenia.contaponto.Screens.*;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.velbenia.contaponto.horario.usecase.RegistrarPonto;
import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.util.DateUtilsKt;
import com.velbenia.contaponto.view.activity.MainActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's day screen, driven through its buttons, pickers, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DayScreenTest {

    static final LocalDate MONDAY = new LocalDate(2024, 3, 4); // workload 480, break 60 at 12:00

    ActivityController<MainActivity> controller;
    MainActivity activity;
    View root;

    @Before
    public void start() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "24"); // the time picker's keypad is typed as HMM
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        // Waits for the expected-exit field to be filled before any test acts on the screen.
        waitUntil(() -> !shown(R.id.rg_saida_prev).isEmpty());
    }

    static void pickTime(FragmentManager fm, int hour, int minute) {
        settle();
        // The dialog is looked up in the manager passed in, since row edits open it from a child
        // fragment manager rather than the activity's.
        View picker = ((DialogFragment) fm.findFragmentByTag("time_dialog")).requireView();
        // The hour is typed without padding, so 7:30 becomes 730 and 0:30 becomes 030; for each
        // digit the first enabled one-character Button with that text is pressed, which skips
        // longer labels holding the same digit.
        for (char digit : String.format("%d%02d", hour, minute).toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            picker.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.stream().filter(k -> k instanceof Button && k.isEnabled() && ((Button) k).length() == 1)
                    .findFirst().get().performClick();
        }
        picker.findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        settle();
    }

    /** The day's records, detached, by entrada. */
    static List<Horario> stored(LocalDate date) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyFromRealm detaches the results so the list stays usable after the try block
            // closes the Realm.
            return realm.copyFromRealm(realm.where(Horario.class)
                    .equalTo("jornada.data", DateUtilsKt.localDateToUtc(date)).sort("entrada").findAll());
        }
    }

    String shown(int id) {
        return text(root, id);
    }

    /**
     * Reads a part view, such as R.id.label or R.id.text, inside the given sub-view of a row.
     */
    String label(int position, int id, int part) {
        return text(row(position, id), part);
    }

    int rows() {
        return list(root, R.id.rg_lista).getChildCount();
    }

    /**
     * getChildAt indexes the list's current child views, so position reaches only rows laid out on
     * screen.
     */
    View row(int position, int id) {
        return list(root, R.id.rg_lista).getChildAt(position).findViewById(id);
    }

    void openDay(LocalDate date) {
        root.findViewById(R.id.ma_data_container).performClick();
        settle();
        CalendarDatePickerDialogFragment dialog =
                (CalendarDatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("data");
        // Joda months run 1-12 while the picker takes 0-11, hence the minus one.
        dialog.onDayOfMonthSelected(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.requireView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        settle();
    }

    void punchAt(int hour, int minute) {
        // fab_escolher opens the time picker in the activity's own fragment manager; the picked
        // time is punched on the day shown.
        root.findViewById(R.id.fab_escolher).performClick();
        pickTime(activity.getSupportFragmentManager(), hour, minute);
    }

    void menuItem(int id) {
        settle();
        // The row menu shows as a popup window whose content is a ListView of MenuItems; each item
        // with the wanted id is clicked through the adapter's view at that position.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        settle();
    }

    static AlertDialog dialog() {
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void punchNowAndAtPickedTimesOpenAndCloseRecords() {
        LocalDate today = LocalDate.now();
        // Seconds and milliseconds are dropped so the lower bound still holds if the punch time is
        // stored without them.
        LocalDateTime before = LocalDateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);
        root.findViewById(R.id.fab_marcar).performClick();
        // The first tap opens a record for today; the wait covers both Realm and the list.
        waitUntil(() -> stored(today).size() == 1 && rows() == 1);
        LocalDateTime entrada = DateUtilsKt.utcToLocalDateTime(stored(today).get(0).readEntrada());
        assertTrue(!entrada.isBefore(before) && !entrada.isAfter(LocalDateTime.now()));
        assertEquals(activity.getString(R.string.ma_saida_aberta_label), label(0, R.id.ma_saida, R.id.label));
        // A second tap closes that record instead of adding one, so the count stays at 1.
        root.findViewById(R.id.fab_marcar).performClick();
        waitUntil(() -> stored(today).get(0).readSaida() != null);
        assertEquals(1, stored(today).size());

        openDay(MONDAY);
        punchAt(8, 0);
        punchAt(12, 0);
        punchAt(13, 0);
        punchAt(17, 30);
        // 08:00-12:00 and 13:00-17:30 give 510 minutes, 30 over the 480 workload.
        waitUntil(() -> shown(R.id.rg_tempo_dia).equals("08:30"));
        assertEquals("+00:30", shown(R.id.rg_saldo));
        assertEquals("17:00", shown(R.id.rg_saida_prev)); // 13:00 + the 4 h still missing
        assertEquals("17:30", label(1, R.id.ma_saida, R.id.text));

        punchAt(10, 0); // inside 08:00-12:00
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.erro_horario_em_conflito), ShadowToast.getTextOfLatestToast());
        // The refused punch adds nothing; 08:00-12:00 and 13:00-17:30 remain.
        assertEquals(2, stored(MONDAY).size());
    }

    @Test
    public void editsOfARecordChangeItAndTheTotals() {
        for (int hour : new int[] {8, 12, 13, 17}) {
            // The records are stored directly before the day is opened: 08:00-12:00 and
            // 13:00-17:00.
            new RegistrarPonto().registrarPonto(activity, MONDAY, new LocalTime(hour, 0));
        }
        openDay(MONDAY);
        waitUntil(() -> rows() == 2);
        // Row edits open their picker from the child fragment manager two levels under the
        // activity's first fragment, not from the activity's manager.
        FragmentManager registros = activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0).getChildFragmentManager();

        row(0, R.id.ma_entrada).performClick();
        pickTime(registros, 7, 30);
        // 07:30-12:00 plus 13:00-17:00 is 270 + 240 = 510 minutes.
        waitUntil(() -> shown(R.id.rg_tempo_dia).equals("08:30"));
        assertEquals("07:30", label(0, R.id.ma_entrada, R.id.text));

        row(1, R.id.ma_saida).performClick();
        pickTime(registros, 0, 30); // before 13:00: Tuesday 00:30
        // 13:00 to Tuesday 00:30 is 690 minutes, plus 270 gives 960, shown as 16:00.
        waitUntil(() -> shown(R.id.rg_tempo_dia).equals("16:00"));
        assertEquals(MONDAY.plusDays(1).toLocalDateTime(new LocalTime(0, 30)),
                DateUtilsKt.utcToLocalDateTime(stored(MONDAY).get(1).readSaida()));

        // Sets a note and then clears it; an empty note is stored as null, which the wait also
        // accepts.
        for (String note : new String[] {"médico", ""}) {
            row(0, R.id.ma_nota_container).performClick();
            AlertDialog dialog = dialog();
            ((EditText) dialog.findViewById(R.id.text)).setText(note);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> note.equals(stored(MONDAY).get(0).readNota())
                    || note.isEmpty() && stored(MONDAY).get(0).readNota() == null);
        }

        row(1, R.id.ma_opcoes_container).performClick();
        menuItem(R.id.ho_desconsiderar);
        // Ignoring the second record leaves only 07:30-12:00, 04:30; the same menu item then
        // undoes it and 16:00 returns.
        waitUntil(() -> shown(R.id.rg_tempo_dia).equals("04:30"));
        assertTrue(stored(MONDAY).get(1).readIgnorado());
        row(1, R.id.ma_opcoes_container).performClick();
        menuItem(R.id.ho_desconsiderar);
        waitUntil(() -> shown(R.id.rg_tempo_dia).equals("16:00"));

        row(0, R.id.ma_opcoes_container).performClick();
        // Clearing the first record's saída leaves it open.
        menuItem(R.id.ho_limpar_saida);
        waitUntil(() -> stored(MONDAY).get(0).readSaida() == null);

        row(1, R.id.ma_opcoes_container).performClick();
        menuItem(R.id.ho_deletar);
        // Deleting asks for confirmation; the positive button removes the record.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows() == 1);
        assertEquals(1, stored(MONDAY).size());
    }

    @Test
    public void holidayStopsSubtractingTheWorkload() {
        new RegistrarPonto().registrarPonto(activity, MONDAY, new LocalTime(8, 0));
        new RegistrarPonto().registrarPonto(activity, MONDAY, new LocalTime(12, 0));
        openDay(MONDAY);
        // 08:00-12:00 against the 480 workload is -04:00.
        waitUntil(() -> shown(R.id.rg_saldo).equals("-04:00"));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.rg_marcar_feriado, 0);
        waitUntil(() -> shown(R.id.rg_saldo).equals("+04:00"));
        assertEquals("00:00", shown(R.id.rg_saida_prev)); // no workload left to reach
    }

    @Test
    public void dayButtonsAndDatePickerChangeTheListAndTitles() {
        new RegistrarPonto().registrarPonto(activity, MONDAY, new LocalTime(8, 0));
        new RegistrarPonto().registrarPonto(activity, MONDAY.plusDays(1), new LocalTime(9, 15));
        openDay(MONDAY);
        assertDay(MONDAY, "08:00");
        root.findViewById(R.id.ma_proximo_dia).performClick();
        assertDay(MONDAY.plusDays(1), "09:15");
        controller.recreate(); // a rotation keeps the shown day; the buttons step from it
        activity = controller.get();
        // The recreated activity has new views, so activity and root are fetched again.
        root = activity.getWindow().getDecorView();
        assertDay(MONDAY.plusDays(1), "09:15");
        root.findViewById(R.id.ma_dia_anterior).performClick();
        root.findViewById(R.id.ma_dia_anterior).performClick();
        // Two steps back from Tuesday land on Sunday, March 3, which has no records.
        assertDay(MONDAY.minusDays(1), null);
    }

    private void assertDay(LocalDate date, String entrada) {
        waitUntil(() -> rows() == (entrada == null ? 0 : 1));
        if (entrada != null) {
            assertEquals(entrada, label(0, R.id.ma_entrada, R.id.text));
        }
        // Titles use the default locale's day and month names, upper-cased; the expected strings
        // are built the same way.
        assertEquals(DateTimeFormat.forPattern("EEEE, dd").print(date).toUpperCase(), shown(R.id.ma_data_titulo));
        assertEquals(DateTimeFormat.forPattern("MMMM, yyyy").print(date).toUpperCase(), shown(R.id.ma_data_subtitulo));
    }
}
