/*
 * Builds the Realm configuration for the file db.realm at schema version 5 with the shared
 * RealmMigrationStep, and holds the two schema edits that migration applies: dropping the
 * WeatherHour class, and adding the SoundCategory, StatPlaying and StatPlaylists classes plus
 * fields absent from Sound and Playlist. Both edits work on the DynamicRealm schema through class
 * and field name strings, so those strings must match the model classes.
 */
package com.brivirel.sleeptimer.data;

import io.realm.DynamicRealm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class RealmConfigs {

    public static RealmConfiguration createConfiguration() {
        // Files stored at a lower schema version go through the migration when opened, so this
        // number must be raised whenever a model class changes.
        return new RealmConfiguration.Builder()
                .name("db.realm")
                .schemaVersion(5L)
                .migration(getMigration())
                .build();
    }

    private static RealmMigration getMigration() {
        return RealmMigrationStep.getInstance();
    }

    static void removeWeatherHour(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();
        schema.remove("WeatherHour");
    }

    /**
     * Each of the three blocks first creates its class and then declares that class's fields.
     */
    static void applySchemaChanges(DynamicRealm realm) {
        RealmSchema schema = realm.getSchema();

        {
            schema.create("SoundCategory");
            schema.get("SoundCategory").addField("id", String.class);
            schema.get("SoundCategory").addPrimaryKey("id");
            schema.get("SoundCategory").addField("nameResId", int.class);
            schema.get("SoundCategory").addField("nameString", String.class);
            schema.get("SoundCategory").addField("isBuiltIn", boolean.class);
            // The sounds list links to the Sound class, so Sound must already be in the schema
            // when this runs.
            schema.get("SoundCategory").addRealmListField("sounds", schema.get("Sound"));
            schema.get("SoundCategory").addField("sortKey", String.class);
        }

        {
            schema.create("StatPlaying");
            schema.get("StatPlaying").addField("soundId", String.class);
            schema.get("StatPlaying").addPrimaryKey("soundId");
            schema.get("StatPlaying").addField("count", int.class);
        }

        {
            schema.create("StatPlaylists");
            schema.get("StatPlaylists").addField("soundId", String.class);
            schema.get("StatPlaylists").addPrimaryKey("soundId");
            schema.get("StatPlaylists").addField("count", int.class);
        }

        // Each Sound field is added only if absent, so this step also works on a Sound schema that
        // already has some of them; the three class creations above have no such guard.
        if (!schema.get("Sound").hasField("serverId")) {
            schema.get("Sound").addField("serverId", long.class);
        }
        if (!schema.get("Sound").hasField("isDownloaded")) {
            schema.get("Sound").addField("isDownloaded", boolean.class);
        }
        if (!schema.get("Sound").hasField("remotePath")) {
            schema.get("Sound").addField("remotePath", String.class);
        }
        if (!schema.get("Sound").hasField("isRewarded")) {
            schema.get("Sound").addField("isRewarded", boolean.class);
        }
        if (!schema.get("Sound").hasField("lastRewardViewed")) {
            schema.get("Sound").addField("lastRewardViewed", long.class);
        }
        if (!schema.get("Sound").hasField("soundNameResId")) {
            schema.get("Sound").addField("soundNameResId", int.class);
        }

        if (!schema.get("Playlist").hasField("currentCoverPos")) {
            schema.get("Playlist").addField("currentCoverPos", int.class);
        }
    }
}
