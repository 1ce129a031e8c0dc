// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    public RealmList() {
    }

    /** A sorted snapshot of the list. */
    public RealmResults<E> sort(String field1, Sort order1, String field2, Sort order2) {
        // Sorts unmanaged lists too; Realm throws.
        List<E> sorted = new ArrayList<>(this);
        sorted.sort(RowFields.order(field1, order1).thenComparing(RowFields.order(field2, order2)));
        return new RealmResults<>(sorted);
    }
}
