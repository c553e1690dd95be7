// Stand-in for Realm (Realm's Android library needs native code that does not load on a JVM):
// an in-memory store of objects by class and by the value of their @PrimaryKey field, shared by
// every instance while the process lives.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, Map<Object, Object>> STORE = new LinkedHashMap<>();

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (STORE) {
            STORE.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>()).put(primaryKey(object), object);
        }
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        synchronized (STORE) {
            Map<Object, Object> stored = STORE.get(clazz);
            if (stored != null) {
                for (Object object : stored.values()) objects.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(objects);
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return RealmQuery.read(field, object);
        }
        throw new IllegalArgumentException(object.getClass() + " has no @PrimaryKey");
    }
}
