/*
 * Builds the starting weekly schedule: seven ConfigJornada entries whose first argument runs from
 * 1 to 7. Entries 1 to 5 share the same non-zero values, and entries 6 and 7 are all zeros. Each
 * call returns a new list.
 */
package com.velbenia.contaponto.util2;

import com.velbenia.contaponto.model.ConfigJornada;

import java.util.ArrayList;
import java.util.List;

public final class DefaultJornadas {

    private DefaultJornadas() {
    }

    public static final List<ConfigJornada> defaultSchedule() {
        List<ConfigJornada> schedule = new ArrayList<>();

        schedule.add(new ConfigJornada(1, 480, 60, 720));
        schedule.add(new ConfigJornada(2, 480, 60, 720));
        schedule.add(new ConfigJornada(3, 480, 60, 720));
        schedule.add(new ConfigJornada(4, 480, 60, 720));
        schedule.add(new ConfigJornada(5, 480, 60, 720));
        schedule.add(new ConfigJornada(6, 0, 0, 0));
        schedule.add(new ConfigJornada(7, 0, 0, 0));

        return schedule;
    }

}
