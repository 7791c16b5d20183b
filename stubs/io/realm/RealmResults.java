/*
 * Stand-in for Realm (io.realm): the live result of a query. It is evaluated again after every
 * commit, and its listeners are then told on the main looper, while the realm that made it is
 * open.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private final boolean async;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners =
            new CopyOnWriteArrayList<>();
    private volatile List<E> snapshot;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder, boolean async) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.async = async;
        refresh();
        Realm.track(this);
    }

    void refresh() {
        snapshot = query.evaluate(sortField, sortOrder);
    }

    @Override
    public E get(int location) {
        return snapshot.get(location);
    }

    @Override
    public int size() {
        return snapshot.size();
    }

    /**
     * An async result is also told once when its first listener is added, as when its first load
     * ends.
     */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        Realm.keepAlive(this);
        if (async && listeners.size() == 1) {
            Realm.post(() -> {
                if (!query.realm.isClosed()) {
                    listener.onChange(this, null);
                }
            });
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    boolean hasListeners() {
        return !listeners.isEmpty();
    }

    void notifyListeners() {
        if (query.realm.isClosed()) {
            return;
        }
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this, null);
        }
    }

    public boolean isLoaded() {
        // Always true, as evaluation here is synchronous; Realm's async result answers false until
        // its first load ends.
        return true;
    }

    public boolean isValid() {
        // True even after the realm is closed, where Realm answers false.
        return true;
    }
}
