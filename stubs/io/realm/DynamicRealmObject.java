// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import java.util.Date;

/** A row seen by name, as migrations do. */
public class DynamicRealmObject {
    private final RealmObject row;

    DynamicRealmObject(RealmObject row) {
        this.row = row;
    }

    public void set(String field, Object value) {
        RowFields.set(row, field, value instanceof DynamicRealmObject other ? other.row : value);
    }

    public Date getDate(String field) {
        return (Date) RowFields.get(row, field);
    }

    public void setDate(String field, Date value) {
        set(field, value);
    }

    public boolean isNull(String field) {
        return RowFields.get(row, field) == null;
    }

    /** The linked row, or null when the link is null. */
    public DynamicRealmObject getObject(String field) {
        Object linked = RowFields.get(row, field);
        return linked == null ? null : new DynamicRealmObject((RealmObject) linked);
    }
}
