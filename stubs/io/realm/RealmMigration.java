/*
 * Stand-in for Realm (io.realm): the in-memory store has no file to migrate, so no migration runs.
 */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
