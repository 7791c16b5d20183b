/*
 * Stand-in for Realm (io.realm), whose native library does not load under Robolectric: one
 * process-wide in-memory store with one write lock. Stored (managed) objects are the instances
 * kept in the store, so setters inside a transaction persist. Copies into the store are deep and
 * update the stored object with the same primary key (@PrimaryKey); copies out are deep and
 * detached. Deleting an object unlinks it from every list and link. After each commit every live
 * result is evaluated again and its listeners are told on the main looper. The configuration and
 * migration are accepted and ignored: nothing is kept on disk.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {
    private static final Object STORE_LOCK = new Object();
    private static final Map<Class<?>, List<RealmModel>> STORE = new LinkedHashMap<>();
    private static final Set<RealmModel> MANAGED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final List<WeakReference<RealmResults<?>>> RESULTS = new ArrayList<>();
    private static final Set<RealmResults<?>> LISTENED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor();
    private static RealmConfiguration defaultConfiguration;

    private boolean closed;

    private Realm() {
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        // Returns a new instance on every call and needs no default configuration, while Realm
        // hands out one reference-counted instance per thread and throws when no default
        // configuration is set.
        return new Realm();
    }

    /**
     * Empties the store, as deleting the realm file does.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORE_LOCK) {
            STORE.clear();
            MANAGED.clear();
        }
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * A write transaction that this thread left open ends with the instance, as Realm cancels it.
     */
    @Override
    public void close() {
        closed = true;
        if (WRITE_LOCK.isHeldByCurrentThread()) {
            cancelTransaction();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        // Works on a closed instance too; Realm throws IllegalStateException for a closed realm.
        return new RealmQuery<>(this, type);
    }

    public void beginTransaction() {
        // The lock is reentrant, so a second begin on the same thread nests here, where Realm
        // throws IllegalStateException; another thread waits until this one commits or cancels, as
        // with Realm's write lock.
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        List<RealmResults<?>> listened = new ArrayList<>();
        synchronized (STORE_LOCK) {
            Iterator<WeakReference<RealmResults<?>>> it = RESULTS.iterator();
            while (it.hasNext()) {
                RealmResults<?> results = it.next().get();
                if (results == null) {
                    it.remove();
                } else {
                    results.refresh();
                    if (results.hasListeners()) {
                        listened.add(results);
                    }
                }
            }
        }
        WRITE_LOCK.unlock();
        for (RealmResults<?> results : listened) {
            post(results::notifyListeners);
        }
    }

    /**
     * Ends the transaction; what it changed stays changed.
     */
    public void cancelTransaction() {
        WRITE_LOCK.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction on a background thread; the callbacks are posted to the main looper.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        // The caller needs no looper and gets nothing to cancel; Realm returns a RealmAsyncTask
        // and throws when callbacks are given on a thread without a looper.
        ASYNC.execute(() -> {
            Realm realm = getDefaultInstance();
            try {
                realm.executeTransaction(transaction);
                if (onSuccess != null) {
                    post(onSuccess::onSuccess);
                }
            } catch (Throwable error) {
                if (onError != null) {
                    post(() -> onError.onError(error));
                }
            } finally {
                realm.close();
            }
        });
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        // Updates the stored object with the same primary key, as copyToRealmOrUpdate does, and
        // checks for no open transaction; Realm's copyToRealm throws on a taken primary key and
        // outside a write transaction.
        return manage(object);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(manage(object));
        }
        return stored;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return manage(object);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (STORE_LOCK) {
            // Copies unmanaged objects too, where Realm throws IllegalArgumentException for an
            // object that is not in the realm.
            return (E) detach(object, new IdentityHashMap<>());
        }
    }

    public void delete(Class<? extends RealmModel> type) {
        // No open transaction is required here, unlike Realm, which throws outside one.
        for (RealmModel object : storedObjects(type)) {
            deleteObject(object);
        }
    }

    // The store

    static <E extends RealmModel> E manage(E object) {
        synchronized (STORE_LOCK) {
            return store(object, new IdentityHashMap<>());
        }
    }

    static List<RealmModel> storedObjects(Class<?> type) {
        synchronized (STORE_LOCK) {
            List<RealmModel> objects = STORE.get(type);
            return objects == null ? new ArrayList<>() : new ArrayList<>(objects);
        }
    }

    static void deleteObject(RealmModel object) {
        synchronized (STORE_LOCK) {
            List<RealmModel> objects = STORE.get(object.getClass());
            if (objects == null || !MANAGED.remove(object)) {
                return;
            }
            objects.removeIf(stored -> stored == object);
            for (List<RealmModel> others : STORE.values()) {
                for (RealmModel other : others) {
                    unlink(other, object);
                }
            }
        }
    }

    private static void unlink(RealmModel owner, RealmModel deleted) {
        for (Field field : fields(owner.getClass())) {
            Object value = get(field, owner);
            if (value == deleted) {
                set(field, owner, null);
            } else if (value instanceof RealmList) {
                ((RealmList<?>) value).removeIf(element -> element == deleted);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E store(E object, Map<Object, Object> seen) {
        if (object == null || MANAGED.contains(object)) {
            return object;
        }
        if (seen.containsKey(object)) {
            return (E) seen.get(object);
        }
        Class<?> type = object.getClass();
        E stored = (E) findByPrimaryKey(type, object);
        if (stored == null) {
            stored = (E) newInstance(type);
            STORE.computeIfAbsent(type, key -> new ArrayList<>()).add(stored);
            MANAGED.add(stored);
        }
        seen.put(object, stored);
        for (Field field : fields(type)) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                value = store((RealmModel) value, seen);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(store((RealmModel) element, seen));
                }
                list.managed = true;
                value = list;
            }
            set(field, stored, value);
        }
        return stored;
    }

    private static RealmModel findByPrimaryKey(Class<?> type, RealmModel object) {
        List<RealmModel> objects = STORE.get(type);
        if (objects == null) {
            return null;
        }
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = get(field, object);
                for (RealmModel stored : objects) {
                    if (key != null && key.equals(get(field, stored))) {
                        return stored;
                    }
                }
            }
        }
        return null;
    }

    private static Object detach(Object object, Map<Object, Object> seen) {
        if (!(object instanceof RealmModel)) {
            return object;
        }
        if (seen.containsKey(object)) {
            return seen.get(object);
        }
        Object copy = newInstance(object.getClass());
        seen.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add((RealmModel) detach(element, seen));
                }
                value = list;
            } else {
                value = detach(value, seen);
            }
            set(field, copy, value);
        }
        return copy;
    }

    static Object readField(Object object, String name) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(name)) {
                return get(field, object);
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + object.getClass().getSimpleName());
    }

    private static List<Field> fields(Class<?> type) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(type);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                FIELDS.put(type, fields);
            }
            return fields;
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Live results

    static void track(RealmResults<?> results) {
        synchronized (STORE_LOCK) {
            RESULTS.add(new WeakReference<>(results));
        }
    }

    /**
     * A result with listeners lives as long as the store, as the listeners outlive its realm.
     */
    static void keepAlive(RealmResults<?> results) {
        synchronized (STORE_LOCK) {
            LISTENED.add(results);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
