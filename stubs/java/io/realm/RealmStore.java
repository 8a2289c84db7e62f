// Stand-in for the Realm Java library (io.realm): holds only the members the app calls.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.realm.annotations.Ignore;

/**
 * The objects kept under one configuration name, in memory, shared by every Realm opened on that
 * name in this process. The objects are the app's own model instances; their fields are read and
 * written by name.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final RealmSchema schema = new RealmSchema();
    private long version;
    private final Map<Class<?>, List<Object>> objects = new HashMap<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    /**
     * A new store starts at the configuration's version; an older one is migrated up to it first.
     */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        if (store == null) {
            store = new RealmStore();
            store.version = configuration.schemaVersion;
            STORES.put(configuration.name, store);
        } else if (store.version < configuration.schemaVersion) {
            if (configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(store), store.version, configuration.schemaVersion);
            }
            store.version = configuration.schemaVersion;
        }
        return store;
    }

    static synchronized boolean delete(RealmConfiguration configuration) {
        return STORES.remove(configuration.name) != null;
    }

    static RealmStore of(OrderedRealmCollection<?> collection) {
        return collection instanceof RealmResults
                ? ((RealmResults<?>) collection).store()
                : ((RealmList<?>) collection).store;
    }

    synchronized List<Object> all(Class<?> clazz) {
        List<Object> list = objects.get(clazz);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    synchronized <E> E create(Class<E> clazz) {
        E object = newInstance(clazz);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            if (value instanceof RealmList) {
                ((RealmList<?>) value).store = this;
            }
        }
        List<Object> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(clazz, list);
        }
        list.add(object);
        return object;
    }

    synchronized void remove(Object object) {
        List<Object> list = objects.get(object.getClass());
        if (list != null) {
            list.removeIf(stored -> stored == object);
        }
    }

    synchronized void removeAll(Class<?> clazz) {
        objects.remove(clazz);
    }

    /**
     * Runs the block holding the store; if it throws, the object lists, the fields of every stored
     * object and the contents of their lists are put back as they were before it.
     */
    synchronized void transact(Runnable block) {
        Map<Class<?>, List<Object>> lists = new HashMap<>();
        Map<Object, Object[]> values = new IdentityHashMap<>();
        Map<RealmList<?>, List<Object>> listContents = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : objects.entrySet()) {
            lists.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (Object object : entry.getValue()) {
                List<Field> fields = fields(object.getClass());
                Object[] fieldValues = new Object[fields.size()];
                for (int i = 0; i < fieldValues.length; i++) {
                    fieldValues[i] = read(fields.get(i), object);
                    if (fieldValues[i] instanceof RealmList) {
                        listContents.put((RealmList<?>) fieldValues[i], new ArrayList<Object>((RealmList<?>) fieldValues[i]));
                    }
                }
                values.put(object, fieldValues);
            }
        }
        try {
            block.run();
        } catch (Throwable e) {
            objects.clear();
            objects.putAll(lists);
            for (Map.Entry<Object, Object[]> entry : values.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    write(fields.get(i), entry.getKey(), entry.getValue()[i]);
                }
            }
            for (Map.Entry<RealmList<?>, List<Object>> entry : listContents.entrySet()) {
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) entry.getKey();
                list.clear();
                list.addAll(entry.getValue());
            }
            throw e;
        }
    }

    /**
     * Tells every listener that a transaction on this store was committed.
     */
    void committed() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the action on the given looper's thread: at once when already there (or with no looper),
     * else posted to it.
     */
    static Runnable onLooper(Looper looper, Runnable action) {
        if (looper == null) {
            return action;
        }
        Handler handler = new Handler(looper);
        return () -> {
            if (Looper.myLooper() == looper) {
                action.run();
            } else {
                handler.post(action);
            }
        };
    }

    /**
     * Emits the live collection now and again after each commit on this store, on the subscribing
     * thread's looper when it has one.
     */
    <T> Flowable<T> flowable(T collection) {
        return Flowable.create(emitter -> {
            Runnable listener = onLooper(Looper.myLooper(), () -> emitter.onNext(collection));
            addListener(listener);
            emitter.setCancellable(() -> removeListener(listener));
            emitter.onNext(collection);
        }, BackpressureStrategy.LATEST);
    }

    /**
     * A detached copy: @Ignore fields are left at their defaults and lists are copied with copies of
     * their objects.
     */
    static <E> E copy(E object) {
        @SuppressWarnings("unchecked")
        E copy = newInstance((Class<E>) object.getClass());
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            Object value = read(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmModel ? copy(element) : element);
                }
                value = list;
            }
            write(field, copy, value);
        }
        return copy;
    }

    static Object get(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(field, object);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }
}
