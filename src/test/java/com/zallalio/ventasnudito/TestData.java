/*
 * Puts local data into a known state for Robolectric tests. It can wipe every Realm table, store a
 * row whose private fields are set by reflection, read a private field back, and reach the
 * preferences file the screens read. The models have few setters, so reflection is how rows get
 * their keys and values. Each Realm write runs in its own transaction on the default instance.
 */
package com.zallalio.ventasnudito;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmObject;

import java.lang.reflect.Field;

/** Local data as the sync leaves it: rows stored in Realm, and the preferences. */
public final class TestData {

    private TestData() {
    }

    public static void clear() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removes rows of every model type, so each test starts with no synced data.
        realm.deleteAll();
        realm.commitTransaction();
    }

    /** Stores the row with its fields set by name (name, value, name, value...). */
    public static void save(RealmObject row, Object... fieldsAndValues) throws Exception {
        // Reads the arguments two at a time as name and value; an odd count fails with an index
        // error on the last name.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            // Field.set unwraps a boxed value and allows widening, so an Integer can fill a double
            // field but a Double can't fill an int.
            field(row, (String) fieldsAndValues[i]).set(row, fieldsAndValues[i + 1]);
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Stores a managed copy; the object passed in stays unmanaged, so later reads must query
        // Realm. A repeated primary key makes the copy throw.
        realm.copyToRealm(row);
        realm.commitTransaction();
    }

    public static Object value(Object row, String name) throws Exception {
        return field(row, name).get(row);
    }

    private static Field field(Object row, String name) throws Exception {
        // A name not declared on the row's class throws NoSuchFieldException.
        Field field = row.getClass().getDeclaredField(name);
        // Lifts private access so that both set and get work.
        field.setAccessible(true);
        return field;
    }

    public static SharedPreferences preferences() {
        // The tests write the server settings and visit keys here and expect the screens to read
        // them, so the name and mode must match the ones the app reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("VentasNudito", Context.MODE_PRIVATE);
    }
}
