/*
 * Drives the lunch alarm end to end under Robolectric. The Joda clock is pinned to a fixed time on
 * one day, and before each test the alarm preferences are set to a 10 minute notice, a tolerance
 * of 15 and volume 7. Some tests punch through the UI with the floating button and the time
 * picker, then start AlarmActivity from the captured intent; others call RegistrarPonto and
 * LimparSaida directly. Alarm state is read both from the shadow AlarmManager and from the count
 * of stored Periodo rows.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.timepicker.TimePickerDialogFragment;
import com.velbenia.contaponto.horario.usecase.LimparSaida;
import com.velbenia.contaponto.horario.usecase.RegistrarPonto;
import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.model.Periodo;
import com.velbenia.contaponto.view.activity.AlarmActivity;
import com.velbenia.contaponto.view.activity.MainActivity;

import io.realm.Realm;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Lunch alarm. The clock is fixed on a Wednesday, whose default schedule has a 60 min
 * break at 12:00, so the alarm rules do not depend on when the test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    static final LocalDate DAY = new LocalDate(2024, 3, 6);
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void lunchAlertOn() {
        // Now is 12:10 unless a test moves it, so an alarm at 12:35 or later still lies ahead.
        at(12, 10);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_almoco_avisar), true)
                .putInt(app.getString(R.string.pref_almoco_tempo_antes), 10)
                .putInt(app.getString(R.string.pref_almoco_tolerancia), 15)
                .putInt(app.getString(R.string.pref_almoco_volume), 7)
                .commit();
    }

    @After
    public void systemClock() {
        // Restores the real clock so the pinned time does not leak into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    static void at(int hour, int minute) {
        // Pins Joda's current time, so code reading the time through Joda sees this moment on DAY.
        DateTimeUtils.setCurrentMillisFixed(DAY.toDateTime(new LocalTime(hour, minute)).getMillis());
    }

    private long millis(int hour, int minute) {
        return DAY.toDateTime(new LocalTime(hour, minute)).getMillis();
    }

    private String message(int res, String time) {
        return String.format(app.getString(res), time);
    }

    private static long periodos() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Counts stored Periodo rows; the tests expect one while an alarm is pending and none
            // otherwise.
            return realm.where(Periodo.class).findAll().size();
        }
    }

    /** Answers the shown time picker on its keys (24-hour mode), as the user does. */
    private static void pick(FragmentManager fm, String... keys) {
        Screens.settle();
        Fragment picker = picker(fm);
        SettingsTest.pressKeys(picker.getView(), keys);
        picker.getView().findViewById(R.id.done_button).performClick();
        Screens.settle();
    }

    /**
     * Searches depth-first through each fragment's child managers, since a nested fragment may be
     * showing the picker; returns null when no picker is shown.
     */
    private static Fragment picker(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            Fragment found = f instanceof TimePickerDialogFragment ? f : picker(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void punch(MainActivity activity, String... keys) {
        // The floating button opens the time picker for a new punch.
        activity.findViewById(R.id.fab_escolher).performClick();
        pick(activity.getSupportFragmentManager(), keys);
    }

    @Test
    public void breakPunchSetsAlarmThatRingsAtTheChosenVolumeUntilStopped() {
        // 24-hour mode makes the picker take four digits, HHMM, as in the key sequences below.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        Intent fired;
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            punch(activity, "0", "8", "0", "0");
            // The second punch is the saída of the 08:00 record: 12:05 plus the 60 min break minus
            // the 10 min notice gives 12:55.
            punch(activity, "1", "2", "0", "5");
            Screens.waitUntil(() -> message(R.string.reg_alarme, "12:55").equals(ShadowToast.getTextOfLatestToast()));
            // The alarm is a wake-up RTC alarm that is allowed while idle, so it can fire while
            // the device dozes.
            assertEquals(millis(12, 55), alarms.peekNextScheduledAlarm().triggerAtTime);
            assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
            assertTrue(alarms.peekNextScheduledAlarm().allowWhileIdle);

            // moving the saída out of the tolerance cancels the alarm; moving it back sets it again
            RecyclerView list = activity.findViewById(R.id.rg_lista);
            // Editing the first row's saída to 12:40 puts it outside 12:00 ± 15, so the alarm and
            // its Periodo row are dropped.
            list.getChildAt(0).findViewById(R.id.ma_saida).performClick();
            pick(activity.getSupportFragmentManager(), "1", "2", "4", "0");
            Screens.waitUntil(() -> message(R.string.reg_alarme_cancelado, "12:55").equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            assertEquals(0, periodos());

            list.getChildAt(0).findViewById(R.id.ma_saida).performClick();
            pick(activity.getSupportFragmentManager(), "1", "2", "0", "5");
            Screens.waitUntil(() -> alarms.peekNextScheduledAlarm() != null);
            // Keeps the intent the alarm would deliver, so AlarmActivity can be started with it
            // after the main activity closes.
            fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(1, periodos());
        }

        // The clock moves to the alarm time. The default alarm ringtone is registered as a
        // playable 60 s source, and the alarm stream is left above zero so that sound plays.
        at(12, 55);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        try (ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, fired).setup()) {
            AlarmActivity activity = controller.get();
            assertEquals("12:55", Screens.text(activity.getWindow().getDecorView(), R.id.al_time));
            // Opening the alarm consumes the stored Periodo row.
            assertEquals(0, periodos());
            assertTrue(player[0].isPlaying());
            // volume 7 of 10 on the log scale: 1 - log10(3)
            assertEquals(0.5229f, shadowOf(player[0]).getLeftVolume(), 1e-4);

            activity.findViewById(R.id.al_stop).performClick();
            assertFalse(player[0].isPlaying());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void mutedAlarmStreamPlaysNothingAndStopStillCloses() {
        // With the alarm stream at 0 and no alarm intent, the activity must not start playback,
        // yet stop still finishes it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        MediaPlayer[] player = new MediaPlayer[1];
        // the player refuses any call that is not valid in its state, as the platform's state table says
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            player[0] = p;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        try (ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup()) {
            assertFalse(player[0].isPlaying());
            controller.get().findViewById(R.id.al_stop).performClick();
            assertTrue(controller.get().isFinishing());
        }
    }

    private String punchAt(int hour, int minute) {
        // Punches on the fixed day without the UI and returns the alarm message. In these tests it
        // returns null whenever no alarm is set or cancelled.
        return new RegistrarPonto().registrarPonto(app, DAY, new LocalTime(hour, minute));
    }

    private String reopenLast() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Clears the saída of the record with the highest horarioId; the tests expect this to
            // cancel a pending alarm.
            int id = realm.where(Horario.class).max("horarioId").intValue();
            return new LimparSaida().limparSaida(app, id);
        }
    }

    @Test
    public void toleranceWindowIsInclusiveAndTheAlertOffSetsNothing() {
        // With the break at 12:00 and a tolerance of 15, any saída from 11:45 to 12:15 inclusive
        // sets the alarm: 11:45 gives 12:35 and 12:15 gives 13:05, while 11:44 and 12:16 give
        // nothing.
        punchAt(8, 0);
        assertEquals(message(R.string.reg_alarme, "12:35"), punchAt(11, 45));
        assertEquals(message(R.string.reg_alarme_cancelado, "12:35"), reopenLast());
        assertNull(punchAt(11, 44));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        reopenLast();
        assertEquals(message(R.string.reg_alarme, "13:05"), punchAt(12, 15));
        reopenLast();
        assertNull(punchAt(12, 16));
        assertEquals(0, periodos());

        reopenLast();
        assertEquals(message(R.string.reg_alarme, "12:50"), punchAt(12, 0));
        // With the alert turned off, reopening still cancels the existing alarm, but a new saída
        // sets none.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_almoco_avisar), false).commit();
        assertEquals(message(R.string.reg_alarme_cancelado, "12:50"), reopenLast());
        assertNull(punchAt(12, 0));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmIsSaidaPlusBreakMinusNoticeOnlyAfterNowForTheLastRecordOfToday() {
        // At 12:50, a saída at 12:00 gives an alarm at 12:50, which is not after now, so nothing
        // is set; one minute earlier the same punch sets it.
        at(12, 50);
        punchAt(8, 0);
        assertNull(punchAt(12, 0));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        at(12, 49);
        reopenLast();
        assertEquals(message(R.string.reg_alarme, "12:50"), punchAt(12, 0));
        assertEquals(millis(12, 50), alarms.peekNextScheduledAlarm().triggerAtTime);

        // another day neither sets nor cancels today's alarm
        new RegistrarPonto().registrarPonto(app, DAY.minusDays(7), new LocalTime(8, 0));
        assertNull(new RegistrarPonto().registrarPonto(app, DAY.minusDays(7), new LocalTime(12, 0)));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // a later record leaves the day's last record open: the alarm goes
        assertEquals(message(R.string.reg_alarme_cancelado, "12:50"), punchAt(12, 30));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, periodos());
    }
}
