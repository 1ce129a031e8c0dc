// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import java.util.ArrayList;
import java.util.List;

/** The view a migration gets of the store, inside the migration's write transaction. */
public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public DynamicRealmObject createObject(String className, Object primaryKey) {
        return new DynamicRealmObject(store.create(store.resolve(className), primaryKey));
    }

    public Query where(String className) {
        // Unlike Realm's query, this one takes no conditions, only findAll.
        return new Query(store.resolve(className));
    }

    /** Query over every row of one class. */
    public final class Query {
        private final Class<? extends RealmObject> type;

        private Query(Class<? extends RealmObject> type) {
            this.type = type;
        }

        public RealmResults<DynamicRealmObject> findAll() {
            List<DynamicRealmObject> rows = new ArrayList<>();
            synchronized (store) {
                for (RealmObject row : store.table(type)) {
                    rows.add(new DynamicRealmObject(row));
                }
            }
            return new RealmResults<>(rows);
        }
    }
}
