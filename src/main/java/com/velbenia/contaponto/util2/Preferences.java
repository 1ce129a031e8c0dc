/*
 * Static accessors for user settings in the default SharedPreferences, with keys read from string
 * resources. Each getter supplies its own default for an unset key: the lunch alert and widget
 * time picking are off, ads are on, the lunch lead time is 3 minutes and the tolerance is 30
 * minutes.
 */
package com.velbenia.contaponto.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velbenia.contaponto.R;

import org.joda.time.Period;

public class Preferences {

    public static boolean isLunchAlertEnabled(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(context.getString(R.string.pref_almoco_avisar), false);
    }

    public static boolean isWidgetPickTime(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(context.getString(R.string.pref_widget_escolher_horario), false);
    }

    public static Period getLunchTimeBefore(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as an int count of minutes. The Period keeps the whole count in its minutes
        // field, so 90 stays 90 minutes rather than 1h30m.
        int minutesBefore = sharedPrefs.getInt(context.getString(R.string.pref_almoco_tempo_antes), 3);

        return new Period().withMinutes(minutesBefore);
    }

    public static Period getLunchTolerance(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minutesTolerance = sharedPrefs.getInt(
                context.getString(R.string.pref_almoco_tolerancia), 30);

        return new Period().withMinutes(minutesTolerance);
    }

    public static boolean isShowAds(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(context.getString(R.string.pref_mostrar_ads), true);
    }

    public static void setShowAds(Context context, boolean showAds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(context.getString(R.string.pref_mostrar_ads), showAds);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following isShowAds call already sees the new value.
        prefsEditor.apply();
    }

}
