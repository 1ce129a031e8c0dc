// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** One open instance of a realm file; the data lives in the path's shared RealmStore. */
public class Realm implements Closeable {
    /** Default directory for configurations, from Realm.init. */
    static volatile File directory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final RealmStore store;
    private final List<RealmResults<?>> asyncResults = new ArrayList<>();
    private boolean inTransaction;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static void init(Context context) {
        directory = context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
            configuration = defaultConfiguration;
        }
        return getInstance(configuration);
    }

    /** Opens the path's store; creates, fills or migrates it as the configuration says. */
    public static Realm getInstance(RealmConfiguration configuration) {
        // Each call opens a new instance here, unlike Realm, which reuses one instance per thread
        // and configuration and counts references.
        Realm realm = new Realm(configuration, RealmStore.acquire(configuration));
        try {
            realm.store.prepare(realm, configuration);
        } catch (RuntimeException | Error e) {
            realm.close();
            throw e;
        }
        return realm;
    }

    /** Deletes the file and drops its cached store; fails while an instance of it is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration.getPath());
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        for (RealmResults<?> results : asyncResults) {
            results.registered = false;
            store.unregister(results);
        }
        asyncResults.clear();
        closed = true;
        store.release();
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.commit();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    /**
     * Package-private here, unlike Realm, where cancelTransaction is public.
     */
    void cancelTransaction() {
        checkInTransaction();
        try {
            store.rollback();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    /** Runs the transaction and commits it; on an exception rolls back and rethrows. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        store.table(type);
        return new RealmQuery<>(this, type);
    }

    public <E extends RealmObject> E createObject(Class<E> type) {
        checkOpen();
        if (RowFields.primaryKey(type) != null) {
            throw new IllegalArgumentException(type.getSimpleName()
                    + " has a primary key, use createObject(Class, Object) instead");
        }
        return store.create(type, null);
    }

    public <E extends RealmObject> E createObject(Class<E> type, Object primaryKeyValue) {
        checkOpen();
        if (RowFields.primaryKey(type) == null) {
            throw new IllegalArgumentException(type.getSimpleName() + " has no primary key");
        }
        return store.create(type, primaryKeyValue);
    }

    /** Stores a managed deep copy of the object and returns it. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object, ImportFlag... flags) {
        // The import flags are ignored here, unlike Realm.
        checkOpen();
        store.checkWrite();
        return (E) RowFields.copy(object, new IdentityHashMap<>(), store);
    }

    /** A detached deep copy. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        synchronized (store) {
            return (E) RowFields.copy(object, new IdentityHashMap<>(), null);
        }
    }

    /** Detached deep copies sharing one identity map. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        Map<Object, Object> seen = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        synchronized (store) {
            for (E object : objects) {
                copies.add((E) RowFields.copy(object, seen, null));
            }
        }
        return copies;
    }

    /** Writes the committed data, in the store's file format, to the destination. */
    public void writeCopyTo(File destination) {
        checkOpen();
        // An existing destination is replaced here, unlike Realm, which throws.
        store.writeCopyTo(destination);
    }

    public boolean isEmpty() {
        checkOpen();
        return store.isEmpty();
    }

    /** This stand-in has no realm-level listeners; results listeners are removed on the results. */
    public void removeAllChangeListeners() {
    }

    void registerAsync(RealmResults<?> results) {
        results.registered = true;
        asyncResults.add(results);
        store.register(results);
    }

    /**
     * There is no thread check here, unlike Realm, which throws when an instance is used off the
     * thread that opened it.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("The Realm is not in a write transaction");
        }
    }
}
