/*
 * Single shared migration that upgrades step by step: a version 3 file loses WeatherHour and is
 * then counted as version 4, so the same call also applies the version 4 schema changes; version 4
 * files get only those changes, and other versions get none.
 */
package com.brivirel.sleeptimer.data;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

final class RealmMigrationStep implements RealmMigration {
    private static final RealmMigrationStep INSTANCE = new RealmMigrationStep();

    private RealmMigrationStep() {}

    public static RealmMigration getInstance() {
        return INSTANCE;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (newVersion > oldVersion) {
            if (oldVersion == 3) {
                RealmConfigs.removeWeatherHour(realm);
                oldVersion++;
            }
            if (oldVersion == 4) {
                RealmConfigs.applySchemaChanges(realm);
            }
        }
    }
}
