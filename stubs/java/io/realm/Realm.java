// Stand-in for Realm's io.realm.Realm (the mobile object database), which no registry here serves
// as a plain library. A small in-memory object store with the members BookmarkManager calls:
// objects are kept per class, in one store per app files folder (the folder Realm.init's context
// names), so the data lasts as long as the process and each new app folder starts empty.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /** Kept objects per class, for each store. */
    static final class Store {
        final Map<Class<?>, List<RealmObject>> objects = new HashMap<Class<?>, List<RealmObject>>();

        List<RealmObject> of(Class<?> clazz) {
            List<RealmObject> list = objects.get(clazz);
            if (list == null) {
                list = new ArrayList<RealmObject>();
                objects.put(clazz, list);
            }
            return list;
        }
    }

    private static final Map<String, Store> stores = new HashMap<String, Store>();
    private static Store defaultStore;

    private final Store store;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        String folder = context.getFilesDir().getAbsolutePath();
        Store store = stores.get(folder);
        if (store == null) {
            store = new Store();
            stores.put(folder, store);
        }
        defaultStore = store;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultStore == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        return new Realm(defaultStore);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    /**
     * Makes a new object of the class, sets its @PrimaryKey field to the given value and keeps it.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.newInstance();
            for (Field field : fieldsOf(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    field.set(object, convert(primaryKeyValue, field.getType()));
                }
            }
            synchronized (store) {
                store.of(clazz).add(object);
            }
            return object;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void close() {
    }

    List<RealmObject> snapshot(Class<?> clazz) {
        synchronized (store) {
            return new ArrayList<RealmObject>(store.of(clazz));
        }
    }

    void delete(Class<?> clazz, List<? extends RealmObject> toDelete) {
        synchronized (store) {
            List<RealmObject> kept = store.of(clazz);
            for (RealmObject object : toDelete) {
                for (int i = 0; i < kept.size(); i++) {
                    if (kept.get(i) == object) {
                        kept.remove(i);
                        break;
                    }
                }
            }
        }
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Field field : fieldsOf(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    field.setAccessible(true);
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' not found in " + object.getClass().getName());
    }

    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == short.class || type == Short.class) return number.shortValue();
            if (type == byte.class || type == Byte.class) return number.byteValue();
        }
        return value;
    }
}
