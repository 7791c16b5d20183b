/*
 * Stand-in for Realm (io.realm): the settings of a realm file. The in-memory store accepts them
 * and keeps nothing on disk.
 */
package io.realm;

public class RealmConfiguration {
    private String name;
    private long schemaVersion;
    private RealmMigration migration;

    /**
     * Needs no earlier Realm.init, unlike Realm's builder, which throws without it.
     */
    public static class Builder {
        private final RealmConfiguration configuration = new RealmConfiguration();

        public Builder name(String name) {
            configuration.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            configuration.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            configuration.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return configuration;
        }
    }
}
