package com.brivirel.sleeptimer.data;

import io.realm.v;
import io.realm.w;

/**
 * The public getters and setters go through the short-named accessors below, which just read and
 * write the fields.
 */
public class Playlist extends io.realm.t implements io.realm.j {

    public static final String KEY_ID = "id";
    public static final String KEY_FAVORITE = "isFavorite";

    private long id;
    private String name;
    private io.realm.q<TimerEntry> sounds;
    private boolean favorite;
    private int currentCoverPos;

    public Playlist() {
        if (this instanceof io.realm.internal.m) {
            ((io.realm.internal.m) this).r_();
        }
    }

    /**
     * Copies id, name and favorite, and copies each TimerEntry through TimerEntry.copy.
     * currentCoverPos is not copied, so the copy starts at 0. A null sound list stays null.
     */
    public Playlist copy() {
        Playlist p = new Playlist();
        p.b(g());
        p.b(h());
        p.b(j());

        if (i() != null) {
            p.b(new io.realm.q<TimerEntry>());
            for (TimerEntry t : (io.realm.q<TimerEntry>) i()) {
                p.i().a(t.copy());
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

    public io.realm.q<TimerEntry> getSounds() {
        return i();
    }

    public void setSounds(io.realm.q<TimerEntry> sounds) {
        b(sounds);
    }

    public boolean isFavorite() {
        return j();
    }

    public void setFavorite(boolean favorite) {
        b(favorite);
    }

    /**
     * Every read and write of the cover position is logged.
     */
    public int getCurrentCoverPos() {
        d.a.a_2.a("POS_LOG GET: " + k());
        return k();
    }

    public void setCurrentCoverPos(int pos) {
        d.a.a_2.a("POS_LOG SET: " + pos);
        b(pos);
    }

    public static Playlist findById(io.realm.l realm, long id) {
        return realm.a(Playlist.class).a(KEY_ID, id).c();
    }

    /**
     * Returns the playlist with the highest id, or null when there are no playlists.
     */
    public static Playlist findLatest(io.realm.l realm) {
        Number maxId = realm.a(Playlist.class).a(KEY_ID);
        if (maxId != null) {
            return realm.a(Playlist.class).a(KEY_ID, maxId.longValue()).c();
        }
        return null;
    }

    /**
     * Returns favorites in ascending id order.
     */
    public static v<Playlist> findFavorites(io.realm.l realm) {
        return realm.a(Playlist.class).a(KEY_FAVORITE, true).b(KEY_ID, w.ASCENDING);
    }

    @Override
    public void b(int currentCoverPos) {
        this.currentCoverPos = currentCoverPos;
    }

    @Override
    public void b(long id) {
        this.id = id;
    }

    @Override
    public void b(io.realm.q sounds) {
        this.sounds = sounds;
    }

    @Override
    public void b(String name) {
        this.name = name;
    }

    @Override
    public void b(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public long g() {
        return id;
    }

    @Override
    public String h() {
        return name;
    }

    @Override
    public io.realm.q i() {
        return sounds;
    }

    @Override
    public boolean j() {
        return favorite;
    }

    @Override
    public int k() {
        return currentCoverPos;
    }
}
