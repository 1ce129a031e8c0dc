// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import android.os.Handler;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Rows matching a query, as a list. An async result reloads on its handler's looper after each
 * commit to its store, then notifies its listeners.
 */
public class RealmResults<E> extends AbstractList<E> {
    private static final OrderedCollectionChangeSet CHANGES = new OrderedCollectionChangeSet() {
    };

    private volatile List<E> rows;
    private final Supplier<List<E>> reload;
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> orderedListeners =
            new CopyOnWriteArrayList<>();
    /** Whether the async result still follows its store; cleared when its Realm closes. */
    volatile boolean registered;

    RealmResults(List<E> rows) {
        this.rows = rows;
        this.reload = null;
        this.handler = null;
    }

    RealmResults(Supplier<List<E>> reload, Handler handler) {
        this.rows = List.of();
        this.reload = reload;
        this.handler = handler;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Only async results ever notify here; Realm also notifies listeners of findAll results.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        orderedListeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        orderedListeners.clear();
    }

    /** Posts a reload and notification to this result's looper. */
    void refreshLater() {
        handler.post(() -> {
            if (!registered) {
                return;
            }
            rows = reload.get();
            for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                listener.onChange(this);
            }
            for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : orderedListeners) {
                listener.onChange(this, CHANGES);
            }
        });
    }
}
