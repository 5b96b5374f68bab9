// Stand-in for Realm Java's io.realm.RealmQuery: filters and sorts the stand-in store's objects,
// reading their fields by reflection.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private Predicate<Object> filter = value -> true;
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return match(fieldName, field -> Objects.equals(field, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return match(fieldName, field -> field != null
                && (casing == Case.SENSITIVE ? field.equals(value) : ((String) field).equalsIgnoreCase(value)));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return match(fieldName, field -> field != null && (casing == Case.SENSITIVE
                ? ((String) field).contains(value)
                : ((String) field).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<Object> byField = Comparator.comparing(object -> (Comparable<Object>) read(object, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.ASCENDING ? byField : byField.reversed();
        return this;
    }

    /**
     * A snapshot: unlike Realm's live results, this list never follows later writes.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.STORE) {
            Map<Object, Object> objects = Realm.STORE.get(clazz);
            if (objects != null) {
                for (Object object : objects.values()) {
                    if (filter.test(object)) {
                        results.add(clazz.cast(object));
                    }
                }
            }
        }
        if (order != null) {
            results.sort(order);
        }
        return results;
    }

    public E findFirst() {
        List<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * The results are empty until the query has run on the main looper, which then calls their
     * change listeners.
     */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>();
        // Loads once, so later store changes never reach these results, unlike Realm.
        new Handler(Looper.getMainLooper()).post(() -> results.load(findAll()));
        return results;
    }

    private RealmQuery<E> match(String fieldName, Predicate<Object> test) {
        Predicate<Object> previous = filter;
        filter = object -> previous.test(object) && test.test(read(object, fieldName));
        return this;
    }

    private static Object read(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getSimpleName(), e);
        }
    }
}
