package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.timepicker.TimePickerDialogFragment;
import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.view.activity.ConfigJornadaActivity;
import com.velbenia.contaponto.view.activity.MainActivity;

import io.realm.Realm;

import java.lang.reflect.Field;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The work schedule screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** The weekday's row of the list, laid out; rows follow the stored order, Monday first. */
    static View row(AppCompatActivity activity, int weekday) {
        // Rows come from background work: wait until all seven exist before indexing. Weekday 1 is
        // Monday, at index 0.
        View root = activity.getWindow().getDecorView();
        Screens.waitUntil(() -> Screens.list(root, R.id.recycler_view).getChildCount() == 7);
        return Screens.list(root, R.id.recycler_view).getChildAt(weekday - 1);
    }

    /** What a row shows: workday switch, workload, break check box, break length, break start. */
    static String shown(AppCompatActivity activity, int weekday) {
        View row = row(activity, weekday);
        // Reads as "on 08:00 on 01:00 12:00": switch state, workload, break switch state, break
        // length, break start.
        return (((CompoundButton) row.findViewById(R.id.ch_tem_expediente)).isChecked() ? "on " : "off ")
                + Screens.text(row, R.id.ch_horario_value)
                + (((CompoundButton) row.findViewById(R.id.ch_tem_intervalo)).isChecked() ? " on " : " off ")
                + Screens.text(row, R.id.ch_tempo_value) + " " + Screens.text(row, R.id.ch_intervalo_value);
    }

    /** The stored workload, break length and break start, in minutes. */
    static String stored(int weekday) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // A weekday with no stored record makes findFirst return null, and the next line fails
            // with a NullPointerException.
            ConfigJornada day = realm.where(ConfigJornada.class).equalTo("diaDaSemana", weekday).findFirst();
            return day.readCargaHoraria() + "/" + day.readTempoIntervalo() + "/" + day.readHoraIntervalo();
        }
    }

    /** Checks the stored minutes, then waits for the row to show the screen's values. */
    static void expect(AppCompatActivity activity, int weekday, String minutes, String screen) {
        // Stored minutes are asserted at once, but the row may redraw later, so the screen text is
        // polled.
        assertEquals(minutes, stored(weekday));
        Screens.waitUntil(() -> shown(activity, weekday).equals(screen));
    }

    static void click(AppCompatActivity activity, int weekday, int viewId) {
        row(activity, weekday).findViewById(viewId).performClick();
        Screens.settle();
    }

    /** Taps a row, then answers the time picker it shows as its done button would. */
    static void pick(AppCompatActivity activity, int weekday, int rowId, int hour, int minute) throws Exception {
        click(activity, weekday, rowId);
        // Null when no picker was shown, and then the reflective read below fails.
        TimePickerDialogFragment picker = (TimePickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("time_dialog");
        // The handler list is private, so it is read by reflection. Every registered handler gets
        // the same answer.
        Field handlers = TimePickerDialogFragment.class.getDeclaredField("mTimePickerDialogHandlers");
        handlers.setAccessible(true);
        for (Object handler : (Iterable<?>) handlers.get(picker)) {
            ((TimePickerDialogFragment.TimePickerDialogHandler) handler).onDialogTimeSet(0, hour, minute);
        }
        // The next pick looks up its own picker under the same tag.
        picker.dismiss();
        Screens.settle();
    }

    static ActivityController<ConfigJornadaActivity> open(ActivityController<MainActivity> main) {
        // Robolectric only records the started intent; the schedule screen is built from it below.
        shadowOf(main.get()).clickMenuItem(R.id.nav_config_jornada);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Puts the day screen in the stopped state it has behind another screen, so
        // restart().resume() later is a valid transition.
        main.pause().stop();
        return Robolectric.buildActivity(ConfigJornadaActivity.class, intent).setup();
    }

    @Test
    public void userEditsTodaysScheduleAndTheDayScreenAndWidgetFollow() throws Exception {
        // The test edits whichever weekday it runs on, Monday = 1 to Sunday = 7.
        int today = LocalDate.now().getDayOfWeek();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            View dayScreen = main.get().getWindow().getDecorView();
            // Waits for the day screen's first load, so the balance checked after returning comes
            // from the reload.
            Screens.waitUntil(() -> !Screens.text(dayScreen, R.id.rg_saldo).isEmpty());
            ActivityController<ConfigJornadaActivity> screen = open(main);
            ConfigJornadaActivity activity = screen.get();

            for (int day = 1; day <= 7; day++) {
                // Labels use the locale's weekday names, Monday first.
                assertEquals(LocalDate.now().withDayOfWeek(day).dayOfWeek().getAsText(),
                        Screens.text(row(activity, day), R.id.ch_dia_semana));
                // Defaults: Monday to Friday 8 h with a 60 min break at 12:00; Saturday and Sunday
                // off.
                assertEquals(day <= 5 ? "on 08:00 on 01:00 12:00" : "off 00:00 off 00:00 00:00", shown(activity, day));
            }

            pick(activity, today, R.id.ch_horario, 5, 30);
            pick(activity, today, R.id.ch_tempo, 0, 45);
            pick(activity, today, R.id.ch_intervalo, 13, 15);
            // 05:30 is 330 min, 00:45 is 45 min, 13:15 is 13 × 60 + 15 = 795 min.
            assertEquals("330/45/795", stored(today));
            // The workday switch is left unchecked, since today may be a weekend day, off by
            // default.
            Screens.waitUntil(() -> shown(activity, today).endsWith(" 05:30 on 00:45 13:15"));

            // One per pick; Android 8+ gives a manifest receiver no implicit broadcast: it names the app.
            assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> "com.velbenia.contaponto.WIDGET_FORCE_UPDATE".equals(i.getAction())
                            && activity.getPackageName().equals(i.getPackage())).count());

            // Closing the schedule and resuming the day screen makes it reload.
            screen.pause().stop().destroy();
            main.restart().resume();
            // No record today: the balance is minus today's new workload.
            Screens.waitUntil(() -> Screens.text(dayScreen, R.id.rg_saldo).equals("-05:30"));
        }
    }

    @Test
    public void workdayAndBreakTogglesFollowTheirRules() {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            ConfigJornadaActivity activity = open(main).get();

            // A workday switched off is zeroed, break included, and its break box is disabled.
            click(activity, 1, R.id.ch_tem_expediente);
            expect(activity, 1, "0/0/0", "off 00:00 off 00:00 00:00");
            assertFalse(row(activity, 1).findViewById(R.id.ch_tem_intervalo).isEnabled());
            // Switched on it gets 8 h with 60 min at 12:00, whatever it had; so does a weekend day.
            click(activity, 1, R.id.ch_tem_expediente);
            // Saturday starts off, so a single tap switches it on.
            click(activity, 6, R.id.ch_tem_expediente);
            expect(activity, 1, "480/60/720", "on 08:00 on 01:00 12:00");
            expect(activity, 6, "480/60/720", "on 08:00 on 01:00 12:00");
            assertTrue(row(activity, 6).findViewById(R.id.ch_tem_intervalo).isEnabled());

            // The break toggle keeps the workload: off zeroes the break, on gives 60 min at 12:00.
            click(activity, 2, R.id.ch_tem_intervalo);
            expect(activity, 2, "480/0/0", "on 08:00 off 00:00 00:00");
            click(activity, 2, R.id.ch_tem_intervalo);
            expect(activity, 2, "480/60/720", "on 08:00 on 01:00 12:00");
        }
    }
}
