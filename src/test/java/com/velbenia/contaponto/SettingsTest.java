/*
 * Opens the settings screen from MainActivity's menu, changes two switches and three values
 * through the app's own dialogs, then checks the stored SharedPreferences and what the rows show
 * after the activity is recreated. Rows and dialogs are found through the current fragment each
 * time, and keys are found by their visible label. Each click is followed by Screens.settle, so
 * the next lookup sees the dialog or the stored value the click produced.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velbenia.contaponto.view.activity.MainActivity;
import com.velbenia.contaponto.view.preference.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs under Robolectric, so the activity, its fragments and its dialogs run on the JVM with a
 * shadowed main looper that the helpers idle by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The lunch alarm and widget preferences set with the app's own dialogs stay set. */
    @Test
    public void settingsAreEditedWithTheAppDialogsAndStaySet() {
        // The controller is closed when the block ends, whether the assertions pass or fail.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            shadowOf(activity).clickMenuItem(R.id.nav_configuracoes);
            Screens.settle();
            // A title equal to the settings label shows that the menu click reached the settings
            // screen.
            assertEquals(activity.getString(R.string.nav_configuracoes),
                    activity.getSupportActionBar().getTitle().toString());
            // before any edit the rows show the defaults that the lunch alarm uses
            String defaults = String.join("|", Screens.texts(list(activity)));
            // The joined row texts are the assertion message, so a failure prints everything the
            // list showed.
            assertTrue(defaults, defaults.contains(String.format(
                    activity.getString(R.string.betternumber_value_label), 3)));
            assertTrue(defaults, defaults.contains("00:30"));

            // Clicking a switch row flips it; both switches are expected to be on once all edits
            // are done.
            clickRow(activity, R.string.pref_almoco_avisar_title);
            clickRow(activity, R.string.pref_widget_escolher_horario_title);

            clickRow(activity, R.string.pref_almoco_tempo_antes_title);
            View dialog = openDialog(activity);
            // Keys are pressed in order as typed, so "1" then "5" enters 15.
            pressKeys(dialog, "1", "5");
            answer(activity);

            clickRow(activity, R.string.pref_almoco_tolerancia_title);
            // "2" then "0" enters 20, stored as the int 20 and shown later as "00:20".
            pressKeys(openDialog(activity), "2", "0");
            answer(activity);

            clickRow(activity, R.string.pref_almoco_volume_title);
            ((SeekBar) openDialog(activity).findViewById(R.id.seekbar)).setProgress(7);
            answer(activity);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // The false default makes a missing key fail the assertion instead of passing
            // unnoticed.
            assertTrue(prefs.getBoolean(activity.getString(R.string.pref_almoco_avisar), false));
            assertTrue(prefs.getBoolean(activity.getString(R.string.pref_widget_escolher_horario), false));
            assertEquals(15, prefs.getInt(activity.getString(R.string.pref_almoco_tempo_antes), 0));
            assertEquals(20, prefs.getInt(activity.getString(R.string.pref_almoco_tolerancia), 0));
            assertEquals(7, prefs.getInt(activity.getString(R.string.pref_almoco_volume), 0));

            // A recreated activity builds new views, so the rows below can only show what was
            // stored.
            controller.recreate();
            Screens.settle();
            // The new activity must be passed here; the old one's fragment no longer backs the
            // screen.
            RecyclerView list = list(controller.get());
            String shown = String.join("|", Screens.texts(list));
            int checked = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                View toggle = list.getChildAt(i).findViewById(R.id.switchWidget);
                // Rows without a switch give null and add nothing; only the two switches clicked
                // above should count.
                checked += toggle != null && ((Checkable) toggle).isChecked() ? 1 : 0;
            }
            assertEquals(2, checked);
            assertTrue(shown, shown.contains(String.format(
                    activity.getString(R.string.betternumber_value_label), 15)));
            assertTrue(shown, shown.contains("00:20"));
            assertTrue(shown, shown.contains("70%"));
        }
    }

    /**
     * Lays the settings list out at a fixed 1080 by 4000 pixels, because a RecyclerView that was
     * never laid out has no child rows to search; only rows that fit in that height exist. The
     * cast fails if another fragment fills the main container.
     */
    private static RecyclerView list(MainActivity activity) {
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        RecyclerView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static void clickRow(MainActivity activity, int title) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when one of its shown TextViews has exactly the title text; the first
            // match is clicked.
            if (Screens.texts(list.getChildAt(i)).contains(activity.getString(title))) {
                list.getChildAt(i).performClick();
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no row " + activity.getString(title));
    }

    private static View openDialog(MainActivity activity) {
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.DIALOG_TAG);
        // The dialog's decor view is the root that pressKeys and the seek bar lookup search.
        return shown.getDialog().getWindow().getDecorView();
    }

    private static void answer(MainActivity activity) {
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.DIALOG_TAG);
        ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** Presses the picker's digit keys as the user does. */
    static void pressKeys(View root, String... keys) {
        for (String key : keys) {
            Button button = findButton(root, key);
            if (button == null) {
                throw new AssertionError("no key " + key);
            }
            button.performClick();
        }
    }

    /**
     * Searches depth first in child order for a shown Button whose text equals the key exactly;
     * isShown also requires every ancestor to be visible, so keys on hidden pages are skipped.
     * Returns null when nothing matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && view.isShown() && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
