// Stand-in for Realm's RealmQuery (Realm's Android library needs native code that does not load on
// a JVM): filters the objects of one class of the in-memory io.realm.Realm by a field's value.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        List<E> matching = new ArrayList<>();
        for (E object : objects) {
            try {
                Field field = object.getClass().getDeclaredField(fieldName);
                if (Objects.equals(read(field, object), value)) matching.add(object);
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return new RealmQuery<>(matching);
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
