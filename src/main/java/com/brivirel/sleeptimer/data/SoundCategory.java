/*
 * Realm model for a sound category, keyed by a string and holding a title, an optional
 * string-resource id, a popular flag, a list of sounds and a sort key. The resource constructor
 * looks up the title in app resources and marks the category popular, while the string constructor
 * stores the given title with no resource and not popular. Both constructors compute sortKey.
 * populateDefaults writes the eight built-in SoundTag categories in one transaction on the default
 * Realm.
 */
package com.brivirel.sleeptimer.data;

import com.brivirel.relaxing.sounds.sleep.timer.R;
import com.brivirel.sleeptimer.App;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SoundCategory extends RealmObject {

    /**
     * Each constant's value is the string stored as the category's primary key.
     */
    enum SoundTag {
        RAIN("rain"),
        THUNDERSTORM("thunderstorms"),
        WATER("water"),
        FIRE("fire"),
        ANIMALS("animals"),
        NATURE("nature"),
        MUSICAL("musical-instruments"),
        OTHER("miscellaneous");

        public final String value;

        SoundTag(String value) {
            this.value = value;
        }
    }


    @PrimaryKey
    private String key;

    private int titleResId;
    private String title;
    private boolean popular;
    private RealmList<Sound> sounds;
    private String sortKey;

    public SoundCategory() { }

    public SoundCategory(String key, int titleResId) {
        this.key = key;
        this.titleResId = titleResId;
        // The title is read from resources once, through App.getInstance(), when the object is
        // built. getDisplayName looks the resource up again when it is called.
        this.title = App.getInstance().getResources().getString(titleResId);
        this.popular = true;
        this.sounds = new RealmList<>();
        updateSortKey();
    }

    public SoundCategory(String key, String title) {
        this.key = key;
        this.titleResId = 0;
        this.title = title;
        this.popular = false;
        this.sounds = new RealmList<>();
        updateSortKey();
    }

    // The "popular" category sorts first, all others by title.
    private void updateSortKey() {
        // If key or title is null, sortKey is not set and stays as it was.
        if (key == null || title == null)
            return;
        // Example: key "popular" gives "0", and key "rain" with title "Rain" gives "1_Rain".
        // Because "0" sorts before any "1_…" string, the popular category comes first and the rest
        // follow in title order.
        String sortKey = key.equals("popular") ? "0" : "1_" + title;
        c(sortKey);
    }


    public String getKey() {
        return e();
    }

    public String getDisplayName() {
        // Only a popular category with a positive resource id re-reads its string on each call, so
        // the text follows the current resources. Every other category returns the stored title.
        return h() && f() > 0
                ? (App.getInstance().getResources().getString(f()))
                : (g());
    }

    public RealmList<Sound> getSounds() {
        return i();
    }

    public static void populateDefaults() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // copyToRealmOrUpdate overwrites any row with the same key. Running this again
            // therefore creates no duplicates, but it resets each default category's sounds list
            // to the new empty list.
            realm.copyToRealmOrUpdate(new SoundCategory(SoundTag.RAIN.value, R.string.category_rain));
            realm.copyToRealmOrUpdate(new SoundCategory(SoundTag.THUNDERSTORM.value, R.string.category_thunderstorms));
            realm.copyToRealmOrUpdate(new SoundCategory(SoundTag.WATER.value, R.string.category_water));
            realm.copyToRealmOrUpdate(new SoundCategory(SoundTag.FIRE.value, R.string.category_fire));
            realm.copyToRealmOrUpdate(new SoundCategory(SoundTag.ANIMALS.value, R.string.category_animals));
            realm.copyToRealmOrUpdate(new SoundCategory(SoundTag.NATURE.value, R.string.category_nature));
            realm.copyToRealmOrUpdate(new SoundCategory(SoundTag.MUSICAL.value, R.string.category_musical));
            realm.copyToRealmOrUpdate(new SoundCategory(SoundTag.OTHER.value, R.string.category_other));
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

    }
    public void a(int titleResId) {
        this.titleResId = titleResId;
    }
    public void a(RealmList sounds) {
        this.sounds = sounds;
    }
    public void a(String key) {
        this.key = key;
    }
    public void a(boolean popular) {
        this.popular = popular;
    }
    public void b(String title) {
        this.title = title;
    }
    public void c(String sortKey) {
        this.sortKey = sortKey;
    }
    public String e() {
        return key;
    }
    public int f() {
        return titleResId;
    }
    public String g() {
        return title;
    }
    public boolean h() {
        return popular;
    }
    public RealmList i() {
        return sounds;
    }
    public String j() {
        return sortKey;
    }
}
