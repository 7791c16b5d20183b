/*
 * Seeds the 22 built-in sounds into Realm and three static in-memory indexes, and builds three
 * default favorite playlists from them. Each built-in sound gets id built_in_N, with N also as
 * serverId, an asset path, a name resource and a small and a large image URL, and is added to the
 * SoundCategory whose key matches its tag. createDefaultPlaylists finds sounds by name resource in
 * soundsByResId, so populateBuiltInSounds must run first in the same process or the entries get
 * null sounds. New playlist and timer entry ids come from counters in RealmPreferences, which each
 * playlist advances.
 */
package com.brivirel.sleeptimer.data;

import android.util.SparseArray;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;
import com.brivirel.sleeptimer.util.RealmPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmList;

public class SoundCatalog {
    /**
     * Every inserted sound in insertion order; nothing checks for repeats, so a second
     * populateBuiltInSounds call appends all sounds again.
     */
    private static List<Sound> sounds = new LinkedList<Sound>();
    /**
     * Maps a built-in id such as built_in_3 to its name resource id; a repeat put replaces the
     * value.
     */
    private static Map <String, Integer> soundIdsByKey = new HashMap<String, Integer>();
    /**
     * Keyed by name resource id; createPlaylist uses it to turn R.string ids into Sound objects.
     */
    private static SparseArray<Sound> soundsByResId = new SparseArray<Sound>();

    public static void populateBuiltInSounds() {
        // Arguments are the numeric id, the category tag value, the title, the name resource, the
        // asset file name and the image file name shared by both URL sizes.
        SoundCatalog.insertSoundWithUrls(1, SoundCategory.SoundTag.NATURE.value, "Amazon Jungle", R.string.sound_amazon_jungle, "Amazon Jungle.ogg", "amazon_jungle.jpg");
        SoundCatalog.insertSoundWithUrls(2, SoundCategory.SoundTag.ANIMALS.value, "Birds", R.string.sound_birds, "Birds.ogg", "birds_1.jpg");
        SoundCatalog.insertSoundWithUrls(3, SoundCategory.SoundTag.FIRE.value, "Camp Fire", R.string.sound_camp_fire, "Camp Fire.ogg", "forest_fire_camp_fire_2.jpg");
        SoundCatalog.insertSoundWithUrls(4, SoundCategory.SoundTag.ANIMALS.value, "Cat Purring", R.string.sound_cat_purring, "Cat Purring.ogg", "cat_purring.jpg");
        SoundCatalog.insertSoundWithUrls(5, SoundCategory.SoundTag.ANIMALS.value, "Crickets", R.string.sound_crickets, "Cricket.ogg", "crickets_1.jpg");
        SoundCatalog.insertSoundWithUrls(6, SoundCategory.SoundTag.FIRE.value, "Fireplace", R.string.sound_fireplace, "Fireplace.ogg", "fire.jpg");
        SoundCatalog.insertSoundWithUrls(7, SoundCategory.SoundTag.RAIN.value, "Forest Rain", R.string.sound_forest_rain, "Forest rain.ogg", "forest_rain.jpg");
        SoundCatalog.insertSoundWithUrls(8, SoundCategory.SoundTag.ANIMALS.value, "Frogs", R.string.sound_frogs, "Frogs.ogg", "frogs_3.jpg");
        SoundCatalog.insertSoundWithUrls(9, SoundCategory.SoundTag.WATER.value, "Huge Waterfall", R.string.sound_huge_waterfall, "Huge Waterfall.ogg", "huge_waterfall.jpg");
        SoundCatalog.insertSoundWithUrls(10, SoundCategory.SoundTag.THUNDERSTORM.value, "Medium Thunderstorm", R.string.sound_medium_thunderstorm, "Medium Thunderstorm.ogg", "medium_thundertorm_1.jpg");
        SoundCatalog.insertSoundWithUrls(11, SoundCategory.SoundTag.MUSICAL.value, "Metronome", R.string.sound_metronome, "Metronome.ogg", "metronome.jpg");
        SoundCatalog.insertSoundWithUrls(12, SoundCategory.SoundTag.WATER.value, "Ocean", R.string.sound_ocean, "ocean.ogg", "ocean.jpg");
        SoundCatalog.insertSoundWithUrls(13, SoundCategory.SoundTag.RAIN.value, "Rain on Roof", R.string.sound_rain_on_car_roof, "Rain on Car Roof.ogg", "rain_on_roof.jpg");
        SoundCatalog.insertSoundWithUrls(14, SoundCategory.SoundTag.RAIN.value, "Rain", R.string.sound_rain, "Rain.ogg", "rain.jpg");
        SoundCatalog.insertSoundWithUrls(15, SoundCategory.SoundTag.WATER.value, "Sea", R.string.sound_sea, "Sea.ogg", "sea.jpg");
        SoundCatalog.insertSoundWithUrls(16, SoundCategory.SoundTag.ANIMALS.value, "Seagulls", R.string.sound_seagulls, "Seagulls.ogg", "seagulls.jpg");
        SoundCatalog.insertSoundWithUrls(17, SoundCategory.SoundTag.RAIN.value, "Steady Rain", R.string.sound_steady_rain, "Steady Rain.ogg", "steady_rain.jpg");
        SoundCatalog.insertSoundWithUrls(18, SoundCategory.SoundTag.THUNDERSTORM.value, "Thunder", R.string.sound_thunder_and_rain, "Thunder and rain.ogg", "thunder_and_rain.jpg");
        SoundCatalog.insertSoundWithUrls(19, SoundCategory.SoundTag.WATER.value, "Water Stream", R.string.sound_water_stream, "Water Stream.ogg", "water_stream_2.jpg");
        SoundCatalog.insertSoundWithUrls(20, SoundCategory.SoundTag.WATER.value, "Waterfall", R.string.sound_waterfall, "Waterfall.ogg", "waterfall.jpg");
        SoundCatalog.insertSoundWithUrls(21, SoundCategory.SoundTag.OTHER.value, "White Noise", R.string.sound_white_noise, "white_noise.ogg", "white_noise.jpg");
        SoundCatalog.insertSoundWithUrls(22, SoundCategory.SoundTag.THUNDERSTORM.value, "Wind Storm", R.string.sound_wind_storm, "Wind storm.ogg", "wind_storm.jpg");
    }

    private static void insertSound(long id, String categoryName, String soundName, int soundNameResId, String fileName, String smallImageUrl, String largeImageUrl) {
        Realm realm = Realm.getDefaultInstance();
        Sound sound = new Sound();
        sound.setId(builtInId(id));
        sound.setServerId(id);
        sound.setTitle(soundName);
        sound.setBuiltIn(true);
        sound.setLocalPath("asset:///sounds/" + fileName);
        sound.setSoundNameResId(soundNameResId);
        sound.setSmallImageUrl(smallImageUrl);
        sound.setLargeImageUrl(largeImageUrl);

        // The in-memory indexes are filled before the Realm write, so they hold the sound even if
        // the transaction below throws.
        soundIdsByKey.put(sound.getId(), soundNameResId);
        sounds.add(sound);
        soundsByResId.put(soundNameResId, sound);

        try {
            realm.beginTransaction();
            // Upserts by the id primary key, so a rerun overwrites the stored built-in sound
            // instead of failing on a duplicate key.
            realm.copyToRealmOrUpdate(sound);
            // If no category has this key, the sound is stored without being linked to a category.
            SoundCategory soundCategory = realm.where(SoundCategory.class).equalTo("key", categoryName).findFirst();
            if (soundCategory != null) {
                soundCategory.getSounds().add(sound);
            }
            realm.commitTransaction();
        } finally {
            // The Realm is closed whether or not the commit was reached.
            realm.close();
        }
    }

    /**
     * Both URLs share fullName and differ only in the 1024 or 2048 path segment, matching the
     * 1024-pixel cut-off ImagePreloader uses to pick one.
     */
    private static void insertSoundWithUrls(long id, String categoryName, String soundName, int soundNameResId, String fileName, String fullName) {
        SoundCatalog.insertSound(id, categoryName, soundName, soundNameResId, fileName,
                                 "https://media.example/1024/" + fullName,
                                 "https://media.example/2048/" + fullName);
    }

    public static List<Playlist> createDefaultPlaylists() {
        List<Playlist> playlists = new ArrayList<Playlist>();
        // Gains pair with sounds by position, so both arrays need the same length; a shorter gains
        // array throws ArrayIndexOutOfBoundsException.
        playlists.add(SoundCatalog.createPlaylist(R.string.default_playlist_ocean_storm, new int[] { R.string.sound_thunder_and_rain, R.string.sound_ocean, R.string.sound_wind_storm }, new int[] { 50, 25, 34 }));
        playlists.add(SoundCatalog.createPlaylist(R.string.default_playlist_jungle_rain, new int[] { R.string.sound_medium_thunderstorm, R.string.sound_amazon_jungle }, new int[] { 56, 22 }));
        playlists.add(SoundCatalog.createPlaylist(R.string.default_playlist_forest_camp_fire, new int[] { R.string.sound_camp_fire, R.string.sound_birds, R.string.sound_crickets }, new int[] { 28, 63, 8 }));
        return playlists;
    }

    private static Playlist createPlaylist(int playlistName, int[] soundNames, int[] volumeGains) {
        RealmPreferences prefs = RealmPreferences.getInstance();

        Playlist playlist = new Playlist();
        // Example: playlistLastId 4 gives playlist 5; with soundConfigLastId 10 and three sounds
        // the entries get ids 11, 12 and 13, and the counters are stored as 5 and 13, so the next
        // playlist continues from there.
        long playlistId = prefs.getPlaylistLastId() + 1;
        playlist.setId(playlistId);
        playlist.setFavorite(true);
        playlist.setName(App.getInstance().getString(playlistName));
        RealmList<TimerEntry> timerEntries = new RealmList<TimerEntry>();
        playlist.setSounds(timerEntries);

        long soundConfigId = prefs.getSoundConfigLastId();
        for (int i = 0; i < soundNames.length; i++) {
            int name = soundNames[i];
            int gain = volumeGains[i];
            // Null when no built-in sound with this name resource was inserted; the TimerEntry is
            // still created with it.
            Sound sound = soundsByResId.get(name);

            soundConfigId += 1;
            TimerEntry timerEntry = new TimerEntry(soundConfigId, gain, sound);
            timerEntries.add(timerEntry);
        }
        // Counters are saved only after the loop, so an exception inside it leaves them unchanged.
        prefs.setPlaylistLastId(playlistId);
        prefs.setSoundConfigLastId(soundConfigId);

        return playlist;
    }

    private static String builtInId(long id) {
        // Example: 7 gives built_in_7.
        return "built_in_" + id;
    }
}
