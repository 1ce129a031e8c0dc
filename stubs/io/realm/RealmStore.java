// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The rows of one realm file, shared by every Realm instance of that path on any thread. The rows
 * are the model instances themselves; each commit writes the whole store to the file.
 *
 * <p>File format (big-endian, DataOutputStream): the MAGIC bytes, the schema version (long), the
 * class count (int), then per class its fully-qualified name, its field names and its rows, each
 * row being one tagged value per field. Tags: N null, Z boolean, J integral (long), D floating
 * (double), S string, T date (epoch millis), R link (class name + row index), L list (size +
 * values). Strings are written with writeUTF.
 */
final class RealmStore {
    private static final byte[] MAGIC = "io.realm stand-in store 1\n".getBytes(StandardCharsets.UTF_8);
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Set<Class<?>> SEEN = ConcurrentHashMap.newKeySet();

    /** Held from beginTransaction to commit or cancel. */
    final ReentrantLock writeLock = new ReentrantLock();
    private final File file;
    private final List<RealmResults<?>> asyncResults = new CopyOnWriteArrayList<>();
    /**
     * Every Realm instance of this path, on any thread, reads and writes these same row objects,
     * so a change made inside a transaction is visible to other instances and threads before it
     * commits; Realm instead gives each instance its own snapshot and confines managed objects to
     * their thread.
     */
    private Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private long version;
    private int openCount;
    private boolean needsInitialData;

    private record Ref(String type, int index) {
    }

    private record Pending(RealmObject row, String[] names, Object[] values) {
    }

    private RealmStore(File file) {
        this.file = file;
    }

    /** Returns the store of the configuration's path, loading or creating its file if needed. */
    static RealmStore acquire(RealmConfiguration config) {
        synchronized (STORES) {
            RealmStore store = STORES.get(config.getPath());
            if (store == null) {
                store = new RealmStore(new File(config.getPath()));
                if (store.file.exists()) {
                    store.load();
                } else {
                    store.version = config.getSchemaVersion();
                    store.needsInitialData = true;
                    store.save();
                }
                STORES.put(config.getPath(), store);
            }
            store.openCount++;
            return store;
        }
    }

    void release() {
        synchronized (STORES) {
            openCount--;
        }
    }

    static boolean delete(String path) {
        synchronized (STORES) {
            RealmStore store = STORES.get(path);
            if (store != null && store.openCount > 0) {
                throw new IllegalStateException("Cannot delete the file of an open Realm: " + path);
            }
            STORES.remove(path);
            File file = new File(path);
            // Only the main file is removed in this stub; Realm also deletes the lock file and the
            // other helper files it keeps beside the realm file.
            return !file.exists() || file.delete();
        }
    }

    /** Runs the initial data of a new file, then checks the schema version and migrates. */
    void prepare(Realm realm, RealmConfiguration config) {
        writeLock.lock();
        try {
            if (needsInitialData) {
                needsInitialData = false;
                if (config.initialData != null) {
                    realm.executeTransaction(config.initialData);
                }
            }
            long wanted = config.getSchemaVersion();
            if (version > wanted) {
                throw new IllegalArgumentException("Provided schema version " + wanted
                        + " is less than last set version " + version + ": " + file);
            }
            if (version < wanted) {
                if (config.migration == null) {
                    throw new IllegalStateException("Migration is required from schema version "
                            + version + " to " + wanted + ": " + file);
                }
                try {
                    config.migration.migrate(new DynamicRealm(this), version, wanted);
                    version = wanted;
                    commit();
                } catch (RuntimeException | Error e) {
                    rollback();
                    throw e;
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Realm data can only be changed inside a write transaction");
        }
    }

    void commit() {
        save();
        // Every registered async result reloads and notifies after each commit, even a commit that
        // changed none of its rows; Realm notifies a collection only when that collection changed.
        for (RealmResults<?> results : asyncResults) {
            results.refreshLater();
        }
    }

    /** Drops uncommitted changes by reloading the last committed state from the file. */
    void rollback() {
        // Rollback installs freshly loaded row objects and detaches the old ones, which keep their
        // uncommitted field values; in Realm, objects read before the transaction stay valid and
        // show the old values again.
        load();
    }

    void register(RealmResults<?> results) {
        asyncResults.add(results);
    }

    void unregister(RealmResults<?> results) {
        asyncResults.remove(results);
    }

    synchronized List<RealmObject> table(Class<?> type) {
        SEEN.add(type);
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    synchronized boolean isEmpty() {
        return tables.values().stream().allMatch(List::isEmpty);
    }

    <E extends RealmObject> E create(Class<E> type, Object keyValue) {
        checkWrite();
        E row = RowFields.newInstance(type);
        Field key = RowFields.primaryKey(type);
        if (key != null) {
            RowFields.set(row, key, keyValue);
        } else if (keyValue != null) {
            throw new IllegalArgumentException(type.getSimpleName() + " has no primary key");
        }
        RowFields.fillLists(row);
        insert(row);
        return row;
    }

    synchronized void insert(RealmObject row) {
        checkWrite();
        Field key = RowFields.primaryKey(row.getClass());
        List<RealmObject> rows = table(row.getClass());
        if (key != null) {
            Object value = RowFields.get(row, key);
            for (RealmObject other : rows) {
                if (Objects.equals(value, RowFields.get(other, key))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + value);
                }
            }
        }
        rows.add(row);
        row.store = this;
    }

    /** Removes the row, nulls links to it and takes it out of every list. */
    synchronized void delete(RealmObject row) {
        checkWrite();
        table(row.getClass()).removeIf(r -> r == row);
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject other : rows) {
                for (Field f : RowFields.of(other.getClass()).values()) {
                    Object value = RowFields.get(other, f);
                    if (value == row) {
                        RowFields.set(other, f, null);
                    } else if (value instanceof List<?> list) {
                        list.removeIf(item -> item == row);
                    }
                }
            }
        }
        row.store = null;
    }

    /** Finds a model class by simple name among the stored and seen classes or their packages. */
    Class<? extends RealmObject> resolve(String simpleName) {
        Set<Class<?>> known = new LinkedHashSet<>();
        synchronized (this) {
            known.addAll(tables.keySet());
        }
        known.addAll(SEEN);
        for (Class<?> type : known) {
            if (type.getSimpleName().equals(simpleName)) {
                return type.asSubclass(RealmObject.class);
            }
        }
        for (Class<?> type : known) {
            try {
                String name = type.getPackageName() + "." + simpleName;
                Class<?> found = Class.forName(name, true, type.getClassLoader());
                if (RealmObject.class.isAssignableFrom(found)) {
                    return found.asSubclass(RealmObject.class);
                }
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        // A class with no Java model class is rejected in this stub, while Realm's dynamic API can
        // name any class in the file's schema.
        throw new IllegalArgumentException("Class '" + simpleName + "' is not part of the schema");
    }

    /** Copies the committed state, which is always the file's content. */
    synchronized void writeCopyTo(File destination) {
        try {
            // Unlike Realm, this stub overwrites an existing destination file, and when called
            // inside a write transaction it copies the last committed state rather than the
            // current data.
            Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void save() {
        Map<Object, Integer> index = new IdentityHashMap<>();
        for (List<RealmObject> rows : tables.values()) {
            for (int i = 0; i < rows.size(); i++) {
                index.put(rows.get(i), i);
            }
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (DataOutputStream out =
                new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.write(MAGIC);
            out.writeLong(version);
            out.writeInt(tables.size());
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                Collection<Field> fields = RowFields.of(table.getKey()).values();
                out.writeUTF(table.getKey().getName());
                out.writeInt(fields.size());
                for (Field f : fields) {
                    out.writeUTF(f.getName());
                }
                out.writeInt(table.getValue().size());
                for (RealmObject row : table.getValue()) {
                    for (Field f : fields) {
                        writeValue(out, RowFields.get(row, f), index);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void load() {
        Map<Class<?>, List<RealmObject>> loaded = new LinkedHashMap<>();
        Map<String, List<RealmObject>> byName = new HashMap<>();
        List<Pending> pending = new ArrayList<>();
        long loadedVersion;
        try (DataInputStream in =
                new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!Arrays.equals(in.readNBytes(MAGIC.length), MAGIC)) {
                throw new IllegalArgumentException("Not a realm file: " + file);
            }
            loadedVersion = in.readLong();
            int classCount = in.readInt();
            for (int c = 0; c < classCount; c++) {
                String typeName = in.readUTF();
                Class<? extends RealmObject> type = Class.forName(typeName, true,
                        RealmStore.class.getClassLoader()).asSubclass(RealmObject.class);
                String[] names = new String[in.readInt()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = in.readUTF();
                }
                int rowCount = in.readInt();
                List<RealmObject> rows = new ArrayList<>();
                for (int r = 0; r < rowCount; r++) {
                    Object[] values = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        values[i] = readValue(in);
                    }
                    RealmObject row = RowFields.newInstance(type);
                    rows.add(row);
                    pending.add(new Pending(row, names, values));
                }
                loaded.put(type, rows);
                byName.put(typeName, rows);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a realm file: " + file, e);
        }
        for (Pending p : pending) {
            Map<String, Field> fields = RowFields.of(p.row().getClass());
            for (int i = 0; i < p.names().length; i++) {
                Field f = fields.get(p.names()[i]);
                if (f != null) {
                    RowFields.set(p.row(), f, resolveValue(p.values()[i], byName));
                }
            }
            RowFields.fillLists(p.row());
            p.row().store = this;
        }
        for (List<RealmObject> rows : tables.values()) {
            rows.forEach(row -> row.store = null);
        }
        tables = loaded;
        version = loadedVersion;
        SEEN.addAll(loaded.keySet());
    }

    private static Object resolveValue(Object value, Map<String, List<RealmObject>> byName) {
        if (value instanceof Ref ref) {
            List<RealmObject> rows = byName.get(ref.type());
            if (rows == null || ref.index() < 0 || ref.index() >= rows.size()) {
                throw new IllegalArgumentException("Broken link in realm file: " + ref);
            }
            return rows.get(ref.index());
        } else if (value instanceof List<?> list) {
            RealmList<Object> items = new RealmList<>();
            for (Object item : list) {
                items.add(resolveValue(item, byName));
            }
            return items;
        }
        return value;
    }

    private static void writeValue(DataOutputStream out, Object value, Map<Object, Integer> index)
            throws IOException {
        if (value instanceof RealmObject row && index.containsKey(row)) {
            out.writeByte('R');
            out.writeUTF(row.getClass().getName());
            out.writeInt(index.get(row));
        } else if (value instanceof List<?> list) {
            out.writeByte('L');
            out.writeInt(list.size());
            for (Object item : list) {
                writeValue(out, item, index);
            }
        } else if (value instanceof Boolean b) {
            out.writeByte('Z');
            out.writeBoolean(b);
        } else if (value instanceof Date d) {
            out.writeByte('T');
            out.writeLong(d.getTime());
        } else if (value instanceof String s) {
            out.writeByte('S');
            out.writeUTF(s);
        } else if (RowFields.integral(value)) {
            out.writeByte('J');
            out.writeLong(((Number) value).longValue());
        } else if (value instanceof Number n) {
            out.writeByte('D');
            out.writeDouble(n.doubleValue());
        } else {
            // null, or a link to a row that is not stored
            out.writeByte('N');
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        return switch (tag) {
            case 'N' -> null;
            case 'Z' -> in.readBoolean();
            case 'J' -> in.readLong();
            case 'D' -> in.readDouble();
            case 'S' -> in.readUTF();
            case 'T' -> new Date(in.readLong());
            case 'R' -> new Ref(in.readUTF(), in.readInt());
            case 'L' -> {
                int size = in.readInt();
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    items.add(readValue(in));
                }
                yield items;
            }
            default -> throw new IOException("Unknown value tag " + tag);
        };
    }
}
