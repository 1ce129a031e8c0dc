// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Reflection over the persisted fields of model rows, value comparison and graph copies. */
final class RowFields {
    /** Value of a link path that crosses a null link. */
    static final Object MISSING = new Object();

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private RowFields() {
    }

    /** The persisted fields by name: declared, non-static, non-transient, below RealmObject. */
    static Map<String, Field> of(Class<?> type) {
        return FIELDS.computeIfAbsent(type, c -> {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> k = c; k != null && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.putIfAbsent(f.getName(), f);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> type, String name) {
        Field f = of(type).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Field '" + name + "' not found in " + type.getSimpleName());
        }
        return f;
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : of(type).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** Checks that every step of a link path such as "jornada.data" names a field. */
    static void checkPath(Class<?> type, String path) {
        for (String part : path.split("\\.")) {
            type = field(type, part).getType();
        }
    }

    static Object get(Object row, Field f) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(Object row, String name) {
        return get(row, field(row.getClass(), name));
    }

    static void set(Object row, Field f, Object value) {
        try {
            f.set(row, coerce(value, f.getType()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object row, String name, Object value) {
        set(row, field(row.getClass(), name), value);
    }

    /** Follows a link path; MISSING when a link on the way is null. */
    static Object path(Object row, String path) {
        Object value = row;
        for (String part : path.split("\\.")) {
            if (value == null) {
                return MISSING;
            }
            value = get(value, part);
        }
        return value;
    }

    static Object coerce(Object value, Class<?> type) {
        if (!(value instanceof Number n)) {
            return value;
        }
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        return value;
    }

    static boolean integral(Object n) {
        return n instanceof Integer || n instanceof Long;
    }

    static int compare(Object a, Object b) {
        if (a instanceof Date x && b instanceof Date y) {
            return Long.compare(x.getTime(), y.getTime());
        } else if (a instanceof Number x && b instanceof Number y) {
            return integral(x) && integral(y) ? Long.compare(x.longValue(), y.longValue())
                    : Double.compare(x.doubleValue(), y.doubleValue());
        } else if (a instanceof Boolean x && b instanceof Boolean y) {
            return Boolean.compare(x, y);
        } else if (a instanceof String x && b instanceof String y) {
            return x.compareTo(y);
        }
        throw new IllegalArgumentException("Cannot compare " + a + " with " + b);
    }

    /** Orders rows by a field path, nulls first when ascending. */
    static Comparator<Object> order(String path, Sort sort) {
        Comparator<Object> ascending = (x, y) -> {
            Object a = path(x, path);
            Object b = path(y, path);
            a = a == MISSING ? null : a;
            b = b == MISSING ? null : b;
            if (a == null || b == null) {
                return a == b ? 0 : a == null ? -1 : 1;
            }
            return compare(a, b);
        };
        return sort == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    static <E> E newInstance(Class<E> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot instantiate " + type.getName(), e);
        }
    }

    /** Sets every null RealmList field of the row to a new empty RealmList. */
    static void fillLists(Object row) {
        for (Field f : of(row.getClass()).values()) {
            if (f.getType() == RealmList.class && get(row, f) == null) {
                set(row, f, new RealmList<>());
            }
        }
    }

    /**
     * Deep copy of a value. With a null target the copy is detached; otherwise each copied row is
     * added to the target store, and rows already in the target are kept as they are. The seen map
     * (by identity) handles cycles.
     */
    static Object copy(Object value, Map<Object, Object> seen, RealmStore target) {
        if (value instanceof Date d) {
            return new Date(d.getTime());
        }
        if (!(value instanceof RealmObject src)) {
            return value;
        }
        if (target != null && src.store == target) {
            return src;
        }
        if (seen.containsKey(src)) {
            return seen.get(src);
        }
        RealmObject copy = newInstance(src.getClass());
        seen.put(src, copy);
        for (Field f : of(src.getClass()).values()) {
            Object v = get(src, f);
            if (v instanceof List<?> list) {
                RealmList<Object> items = new RealmList<>();
                for (Object item : list) {
                    items.add(copy(item, seen, target));
                }
                v = items;
            } else {
                v = copy(v, seen, target);
            }
            set(copy, f, v);
        }
        fillLists(copy);
        if (target != null) {
            target.insert(copy);
        }
        return copy;
    }
}
