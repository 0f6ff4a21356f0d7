/*
 * Stand-in for Realm's Android database (io.realm). Realm loads only Android's native code and
 * needs Realm's Gradle bytecode plug-in, so it cannot run under Robolectric on these machines.
 * This keeps one in-memory store for the process, shared by every instance, with only the members
 * that the app calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm implements Closeable {

    private static final Realm defaultInstance = new Realm();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    public static void init(Context context) {
        // Nothing to open: the store lives in memory for the process.
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public void close() {
        // Nothing to release: every instance shares the one in-memory store.
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    public void deleteAll() {
        checkInTransaction();
        tables.clear();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        // Stores the very object and returns it, unlike Realm, which returns a managed copy and
        // throws RealmPrimaryKeyConstraintException when a row with the same primary key exists.
        table(object.getClass()).add(object);
        return object;
    }

    /** Replaces the row with the same primary key, else adds the object. */
    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        List<RealmObject> rows = table(object.getClass());
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                for (int i = 0; i < rows.size(); i++) {
                    if (Objects.equals(value(rows.get(i), field.getName()), value(object, field.getName()))) {
                        // The passed object itself becomes the row, so later changes to it show in
                        // queries, unlike Realm, which copies its values.
                        rows.set(i, object);
                        return;
                    }
                }
            }
        }
        rows.add(object);
    }

    List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static Object value(Object row, String fieldName) {
        try {
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'", ex);
        }
    }
}
