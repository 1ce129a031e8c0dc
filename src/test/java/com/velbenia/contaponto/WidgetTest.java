/*
 * Creates the home-screen widget through Robolectric's shadow AppWidgetManager, taps its check,
 * runs the WidgetActivity that the tap starts, and reads the widget again after each punch. The
 * clock is fixed at 08:00 by AlarmTest.at and restored after each test. Two preferences then make
 * the activity ask for a time and turn on the lunch alarm. Results reach the user as toasts, and
 * the test tells success from refusal by text and by background colour.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TimePicker;

import com.velbenia.contaponto.view.activity.WidgetActivity;
import com.velbenia.contaponto.view.widget.MainWidgetProvider;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home-screen widget on the fixed Wednesday of AlarmTest (8 h workload, 60 min break). */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void systemClock() {
        // Puts Joda's clock back on system time, so the fixed time does not carry into later
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Taps the widget's check and runs the activity it starts; pick is the time to choose, if asked. */
    private void tapCheck(View widget, int... pick) {
        widget.findViewById(R.id.wi_marcar_container).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), started.getComponent().getClassName());
        // The tap only records the intent, so the test builds and runs the activity from it.
        ActivityController<WidgetActivity> controller = Robolectric.buildActivity(WidgetActivity.class, started).setup();
        WidgetActivity activity = controller.get();
        // With no pick the activity punches without asking; otherwise pick[0] is the hour and
        // pick[1] the minute.
        if (pick.length > 0) {
            TimePicker picker = activity.findViewById(R.id.time_picker);
            picker.setHour(pick[0]);
            picker.setMinute(pick[1]);
            activity.findViewById(R.id.marcar).performClick();
        }
        // the system destroys the activity once it finishes; its punch and message must be done by then
        Screens.waitUntil(activity::isFinishing);
        controller.pause().stop().destroy();
        Screens.settle();
    }

    private void assertMessage(String text, int color) {
        // The toast's custom view carries both the text and a coloured background that marks
        // success or error.
        View shown = ShadowToast.getLatestToast().getView();
        assertEquals(text, Screens.text(shown, R.id.text));
        assertEquals(app.getColor(color), ((ColorDrawable) shown.findViewById(R.id.img_wrapper).getBackground()).getColor());
    }

    @Test
    public void widgetShowsTodayAndPunchesFromItsCheck() {
        AlarmTest.at(8, 0);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(MainWidgetProvider.class, R.layout.widget_main);
        View widget = shadowOf(manager).getViewFor(id);
        // Before any punch the widget shows 00:00.
        assertEquals("00:00", Screens.text(widget, R.id.wi_info1));

        tapCheck(widget);
        // The view is fetched anew on each check, because every widget update replaces it.
        Screens.waitUntil(() -> Screens.text(shadowOf(manager).getViewFor(id), R.id.wi_info1).equals("08:00"));
        widget = shadowOf(manager).getViewFor(id);
        // Expected exit is 08:00 plus the 8 h workload plus the 60 min break: 17:00.
        assertEquals("17:00", Screens.text(widget, R.id.wi_info2));

        // commit writes at once, so the activity started next already reads both values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_widget_escolher_horario), true)
                .putBoolean(app.getString(R.string.pref_almoco_avisar), true).commit();
        tapCheck(widget, 12, 0);
        Screens.waitUntil(() -> Screens.text(shadowOf(manager).getViewFor(id), R.id.wi_info1).equals("12:00"));
        // the use case's message (the lunch alarm, 3 min notice by default) in the ok view
        Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The alarm time is 12:00 plus the 60 min break minus the 3 min notice: 12:57.
        assertMessage(String.format(app.getString(R.string.reg_alarme), "12:57"), R.color.wi_img_bg_ok);

        // a punch inside 08:00-12:00 is refused with the error view
        tapCheck(shadowOf(manager).getViewFor(id), 10, 0);
        Screens.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertMessage(app.getString(R.string.erro_horario_em_conflito), R.color.wi_img_bg_error);
        // The refused punch leaves the last punch shown unchanged.
        assertEquals("12:00", Screens.text(shadowOf(manager).getViewFor(id), R.id.wi_info1));
    }
}
