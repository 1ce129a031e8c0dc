// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Conditions are ANDed; or() starts a new alternative of the current group, so AND binds tighter
 * than OR. A group is a list of alternatives, each a list of conditions. Field names may be link
 * paths such as "jornada.data"; a null link on the way matches nothing.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return equal(field, value);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return compare(field, value, c -> c != 0);
    }

    public RealmQuery<E> isNull(String field) {
        RowFields.checkPath(type, field);
        return add(row -> RowFields.path(row, field) == null);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return compare(field, value, c -> c > 0);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return compare(field, value, c -> c < 0);
    }

    /** Inclusive at both ends. */
    public RealmQuery<E> between(String field, Date from, Date to) {
        compare(field, from, c -> c >= 0);
        return compare(field, to, c -> c <= 0);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        List<List<Predicate<Object>>> group = groups.pop();
        return add(row -> matches(group, row));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        RowFields.checkPath(type, field);
        sortField = field;
        sortOrder = order;
        return this;
    }

    /** The largest non-null value of the field among the matches, or null when there is none. */
    public Number max(String field) {
        RowFields.checkPath(type, field);
        Number max = null;
        for (E row : run()) {
            Object value = RowFields.path(row, field);
            if (value instanceof Number n && (max == null || RowFields.compare(n, max) > 0)) {
                max = n;
            }
        }
        if (max == null) {
            return null;
        }
        return RowFields.integral(max) ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        // A snapshot here, unlike Realm's live results, which follow later commits.
        return new RealmResults<>(run());
    }

    /** Empty at first; loads on this thread's looper and again after every commit to the store. */
    public RealmResults<E> findAllAsync() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Async queries need a thread with a Looper");
        }
        RealmResults<E> results = new RealmResults<>(this::run, new Handler(looper));
        realm.registerAsync(results);
        results.refreshLater();
        return results;
    }

    List<E> run() {
        if (groups.size() != 1) {
            throw new IllegalStateException("beginGroup() without endGroup()");
        }
        List<List<Predicate<Object>>> root = groups.peek();
        List<E> rows = new ArrayList<>();
        RealmStore store = realm.store;
        synchronized (store) {
            for (RealmObject row : store.table(type)) {
                if (matches(root, row)) {
                    rows.add(type.cast(row));
                }
            }
            if (sortField != null) {
                rows.sort(RowFields.order(sortField, sortOrder));
            }
        }
        return rows;
    }

    private RealmQuery<E> equal(String field, Object value) {
        return value == null ? isNull(field) : compare(field, value, c -> c == 0);
    }

    /** Matches rows whose non-null field value compares to the value as the test says. */
    private RealmQuery<E> compare(String field, Object value, IntPredicate test) {
        RowFields.checkPath(type, field);
        return add(row -> {
            Object actual = RowFields.path(row, field);
            return actual != null && actual != RowFields.MISSING && value != null
                    && test.test(RowFields.compare(actual, value));
        });
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.stream().allMatch(condition -> condition.test(row))) {
                return true;
            }
        }
        return false;
    }
}
