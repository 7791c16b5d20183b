/*
 * Stand-in for Realm (io.realm): base class of the app's stored models. An object is managed when
 * it is the instance kept in the in-memory store.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this stored object from the store and from every list that links it.
     */
    public void deleteFromRealm() {
        Realm.deleteObject(this);
    }

    public boolean isValid() {
        // Always true here, even after deletion, where Realm answers false.
        return true;
    }
}
