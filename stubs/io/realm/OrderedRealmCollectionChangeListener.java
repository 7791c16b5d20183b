/*
 * Stand-in for Realm (io.realm): told on the main looper after each commit.
 */
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {

    void onChange(T collection, OrderedCollectionChangeSet changeSet);
}
