/*
 * Realm model of a playlist: a primary-key id, a name, a favorite flag, a cover position and a
 * list of TimerEntry items. Each public getter and setter passes through to a single-letter
 * accessor that holds the actual field read or write, and the b overloads are picked by argument
 * type. Static helpers query a Realm by id, for the row with the largest id, and for favorites.
 */
package com.brivirel.sleeptimer.data;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import timber.log.Timber;

public class Playlist extends RealmObject {

    public static final String KEY_ID = "id";
    public static final String KEY_FAVORITE = "favorite";

    @PrimaryKey
    private long id;
    private String name;
    private RealmList<TimerEntry> sounds;
    private boolean favorite;
    private int currentCoverPos;

    public Playlist() {
    }

    /**
     * Deep copy into a new unmanaged Playlist: id, name and favorite are copied, and each
     * TimerEntry is copied through its own copy method into a fresh list; currentCoverPos is not
     * copied and stays 0, and a null list stays null.
     */
    public Playlist copy() {
        Playlist p = new Playlist();
        p.b(g());
        p.b(h());
        p.b(j());

        if (i() != null) {
            p.b(new RealmList<TimerEntry>());
            for (TimerEntry t : (RealmList<TimerEntry>) i()) {
                p.i().add(t.copy());
            }
        }

        return p;
    }

    public long getId() {
        return g();
    }

    public void setId(long id) {
        b(id);
    }

    public String getName() {
        return h();
    }

    public void setName(String name) {
        b(name);
    }

    public RealmList<TimerEntry> getSounds() {
        return i();
    }

    public void setSounds(RealmList<TimerEntry> sounds) {
        b(sounds);
    }

    public boolean isFavorite() {
        return j();
    }

    public void setFavorite(boolean favorite) {
        b(favorite);
    }

    public int getCurrentCoverPos() {
        Timber.d("POS_LOG GET: " + k());
        return k();
    }

    public void setCurrentCoverPos(int pos) {
        Timber.d("POS_LOG SET: " + pos);
        b(pos);
    }

    public static Playlist findById(Realm realm, long id) {
        return realm.where(Playlist.class).equalTo(KEY_ID, id).findFirst();
    }

    public static Playlist findLatest(Realm realm) {
        // max returns null on an empty table, which makes the method return null; otherwise a
        // second query fetches that row. Example: ids 1, 2 and 5 return playlist 5.
        Number maxId = realm.where(Playlist.class).max(KEY_ID);
        if (maxId != null) {
            return realm.where(Playlist.class).equalTo(KEY_ID, maxId.longValue()).findFirst();
        }
        return null;
    }

    public static RealmResults<Playlist> findFavorites(Realm realm) {
        return realm.where(Playlist.class).equalTo(KEY_FAVORITE, true).findAllSorted(KEY_ID, Sort.ASCENDING);
    }
    public void b(int currentCoverPos) {
        this.currentCoverPos = currentCoverPos;
    }
    public void b(long id) {
        this.id = id;
    }
    public void b(RealmList sounds) {
        this.sounds = sounds;
    }
    public void b(String name) {
        this.name = name;
    }
    public void b(boolean favorite) {
        this.favorite = favorite;
    }
    public long g() {
        return id;
    }
    public String h() {
        return name;
    }
    public RealmList i() {
        return sounds;
    }
    public boolean j() {
        return favorite;
    }
    public int k() {
        return currentCoverPos;
    }
}
