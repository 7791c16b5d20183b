package com.brivirel.sleeptimer.data;

import io.realm.RealmSchema;

public class RealmConfigs {

    /**
     * The database file is db.realm. The 5 pairs with RealmMigrationStep, which upgrades data from
     * version 3 or 4.
     */
    public static io.realm.p createConfiguration() {
        return new io.realm.p.a_2()
                .a("db.realm")
                .a(5L)
                .a(getMigration())
                .a();
    }

    private static io.realm.r getMigration() {
        return RealmMigrationStep.getInstance();
    }

    static void removeWeatherHour(io.realm.c_2 realm) {
        RealmSchema schema = realm.l();
        schema.b("WeatherHour");
    }

    /**
     * Each of the three blocks first passes its class name to schema.b, the same call
     * removeWeatherHour uses, and then declares that class's fields.
     */
    static void applySchemaChanges(io.realm.c_2 realm) {
        RealmSchema schema = realm.l();

        {
            schema.b("SoundCategory");
            schema.a("SoundCategory").a("id", String.class);
            schema.a("SoundCategory").c("id");
            schema.a("SoundCategory").a("nameResId", int.class);
            schema.a("SoundCategory").a("nameString", String.class);
            schema.a("SoundCategory").a("isBuiltIn", boolean.class);
            // Links categories to Sound objects, so the Sound class must already exist in the
            // schema.
            schema.a("SoundCategory").a("sounds", schema.a("Sound"));
            schema.a("SoundCategory").a("sortKey", String.class);
        }

        {
            schema.b("StatPlaying");
            schema.a("StatPlaying").a("soundId", String.class);
            schema.a("StatPlaying").c("soundId");
            schema.a("StatPlaying").a("count", int.class);
        }

        {
            schema.b("StatPlaylists");
            schema.a("StatPlaylists").a("soundId", String.class);
            schema.a("StatPlaylists").c("soundId");
            schema.a("StatPlaylists").a("count", int.class);
        }

        // Sound and Playlist fields are added only when missing, so running this again adds
        // nothing to them.
        if (!schema.a("Sound").a("serverId")) {
            schema.a("Sound").a("serverId", long.class);
        }
        if (!schema.a("Sound").a("isDownloaded")) {
            schema.a("Sound").a("isDownloaded", boolean.class);
        }
        if (!schema.a("Sound").a("remotePath")) {
            schema.a("Sound").a("remotePath", String.class);
        }
        if (!schema.a("Sound").a("isRewarded")) {
            schema.a("Sound").a("isRewarded", boolean.class);
        }
        if (!schema.a("Sound").a("lastRewardViewed")) {
            schema.a("Sound").a("lastRewardViewed", long.class);
        }
        if (!schema.a("Sound").a("soundNameResId")) {
            schema.a("Sound").a("soundNameResId", int.class);
        }

        if (!schema.a("Playlist").a("currentCoverPos")) {
            schema.a("Playlist").a("currentCoverPos", int.class);
        }
    }
}
