package com.brivirel.sleeptimer.data;

final class RealmMigrationStep implements io.realm.r {
    private static final RealmMigrationStep INSTANCE = new RealmMigrationStep();

    private RealmMigrationStep() {}

    public static io.realm.r getInstance() {
        return INSTANCE;
    }

    /**
     * Steps run in order: a version 3 database first drops WeatherHour and then counts as 4, and
     * version 4 gets the schema changes. Versions below 3 and downgrades change nothing.
     */
    @Override
    public void a(io.realm.c_2 realm, long oldVersion, long newVersion) {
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
