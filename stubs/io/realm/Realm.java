// Stand-in for Realm Java (io.realm.Realm), whose native library and Gradle plugin cannot run here:
// a small in-memory object store, with only the members this app calls. Objects are kept per class
// and keyed by their "id" field, so a re-import of an id updates the object already stored.
package io.realm;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    static final Map<Class<?>, Map<Object, Object>> STORE = new HashMap<>();
    private static Context application;
    private boolean inTransaction;

    /**
     * A new application (a new process, or a new test) starts with an empty store.
     */
    public static void init(Context context) {
        synchronized (STORE) {
            if (application != context.getApplicationContext()) {
                application = context.getApplicationContext();
                STORE.clear();
            }
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        // The configuration is ignored: every instance shares the one static store.
        return new Realm();
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /**
     * Sets the fields whose names are keys of the JSON object.
     */
    public <E> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        // No write-transaction check, where Realm throws outside a transaction.
        try {
            synchronized (STORE) {
                Map<Object, Object> objects = STORE.computeIfAbsent(clazz, k -> new LinkedHashMap<>());
                Object id = convert(json.get("id"), clazz.getDeclaredField("id").getType());
                // An existing id is updated in place, where Realm's createObjectFromJson throws on
                // a duplicate primary key.
                Object object = objects.get(id);
                if (object == null) {
                    object = clazz.getDeclaredConstructor().newInstance();
                    objects.put(id, object);
                }
                for (Field field : clazz.getDeclaredFields()) {
                    if (json.has(field.getName())) {
                        field.setAccessible(true);
                        field.set(object, convert(json.get(field.getName()), field.getType()));
                    }
                }
                return clazz.cast(object);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create a " + clazz.getSimpleName() + " from " + json, e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        return value;
    }
}
