/*
 * Stand-in for Realm (io.realm): a list field of a model. A list inside the store is managed:
 * objects added to it are stored (or update the stored object with the same primary key).
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmList<E extends RealmModel> extends ArrayList<E> implements OrderedRealmCollection<E> {
    boolean managed;

    public RealmList() {
    }

    @Override
    public boolean add(E element) {
        // No write transaction is checked for, while Realm throws when a managed list changes
        // outside one.
        return super.add(managed ? Realm.manage(element) : element);
    }

    @Override
    public void add(int index, E element) {
        super.add(index, managed ? Realm.manage(element) : element);
    }

    @Override
    public E set(int index, E element) {
        return super.set(index, managed ? Realm.manage(element) : element);
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        for (E element : elements) {
            add(element);
        }
        return !elements.isEmpty();
    }

    /**
     * Deletes every object of the list from the store and empties the list.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (E element : new ArrayList<>(this)) {
            Realm.deleteObject(element);
        }
        clear();
        return any;
    }
}
