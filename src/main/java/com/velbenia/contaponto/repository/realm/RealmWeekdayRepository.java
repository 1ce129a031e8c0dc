/*
 * Reads per-weekday ConfigJornada settings from the default Realm, either all at once keyed by
 * weekday or one weekday at a time.
 */
package com.velbenia.contaponto.repository.realm;

import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.dao.ConfigJornadaDAO;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RealmWeekdayRepository implements ConfigJornadaDAO {

    @Override
    public Map<Integer, ConfigJornada> getWeekdayMap() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Copies are detached, so the map stays usable after the realm closes.
            List<ConfigJornada> all = realm.copyFromRealm(realm.where(ConfigJornada.class).findAll());
            LinkedHashMap<Integer, ConfigJornada> result = new LinkedHashMap<>();
            for (ConfigJornada elem : all) {
                // If two configs share a weekday, the later one in query order replaces the
                // earlier but keeps the first one's position in the map.
                result.put(elem.readDiaDaSemana(), elem);
            }
            return result;
        }
    }

    @Override
    public ConfigJornada getByWeekday(int weekday) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<ConfigJornada> query = realm.where(ConfigJornada.class);
            ConfigJornada result = query
                    .equalTo("diaDaSemana", Integer.valueOf(weekday))
                    .findFirst();
            // A weekday with no stored config gets a fresh, unsaved ConfigJornada instead of null.
            return result != null ? result : new ConfigJornada();
        }
    }
}
