/*
 * Stand-in for Realm (io.realm): the type of objects kept in the in-memory store.
 */
package io.realm;

public interface RealmModel {
}
