/*
 * Realm model of a playable sound, either built in or downloaded, with its file path, image URLs,
 * display name source and reward state. Public accessors pass through to single-letter methods
 * that hold each field read or write. A sound is available when built in, or when marked
 * downloaded and its local file exists. Reward state pairs the rewarded flag with
 * lastRewardViewed, where 0 means not yet viewed; markRewardViewed sets the timestamp in an async
 * Realm transaction, and hasUnviewedReward queries for rewarded sounds still at 0.
 */
package com.brivirel.sleeptimer.data;

import com.brivirel.sleeptimer.App;

import io.realm.Realm;
import io.realm.annotations.PrimaryKey;

import java.io.File;

public class Sound extends io.realm.RealmObject {

    public static final String KEY_ID = "id";
    public static final String KEY_LAST_REWARD_VIEWED = "lastRewardViewed";

    @PrimaryKey
    private String id;
    private long serverId;
    private String name;

    private boolean builtIn;
    private String localPath;
    private String smallImageUrl;
    private String largeImageUrl;
    private String title;
    private boolean downloaded;
    private String remotePath;
    private boolean rewarded;
    private long lastRewardViewed;
    private int soundNameResId;

    public Sound() {
    }

    /**
     * Copies all thirteen fields from other; d is overloaded, so r() goes to builtIn and A() to
     * lastRewardViewed by argument type.
     */
    public Sound(Sound other) {
        i(other.p());
        c(other.q());
        j(other.s());
        d(other.r());
        k(other.t());
        l(other.u());
        m(other.v());
        n(other.w());
        e(other.x());
        o(other.y());
        f(other.z());
        d(other.A());
        b(other.B());
    }

    public String getId() {
        return p();
    }

    public void setId(String id) {
        i(id);
    }

    public long getServerId() {
        return q();
    }

    public void setServerId(long serverId) {
        c(serverId);
    }

    public String getLocalPath() {
        return t();
    }

    public void setLocalPath(String localPath) {
        k(localPath);
    }

    public String getSmallImageUrl() {
        return u();
    }

    public void setSmallImageUrl(String smallImageUrl) {
        l(smallImageUrl);
    }

    public String getLargeImageUrl() {
        return v();
    }

    public void setLargeImageUrl(String largeImageUrl) {
        m(largeImageUrl);
    }

    public boolean isBuiltIn() {
        return r();
    }

    public void setBuiltIn(boolean builtIn) {
        d(builtIn);
    }

    public String getDisplayName() {
        // Built-in sounds resolve their name from the soundNameResId string resource; all others
        // return the stored name field.
        return r() ? App.getInstance().getResources().getString(B()) : s();
    }

    public void setName(String name) {
        j(name);
    }

    public String getTitle() {
        return w();
    }

    public void setTitle(String title) {
        n(title);
    }

    public boolean isDownloaded() {
        return x();
    }

    public void setDownloaded(boolean downloaded) {
        e(downloaded);
    }

    public String getRemotePath() {
        return y();
    }

    public void setRemotePath(String remotePath) {
        o(remotePath);
    }

    public void setRewarded(boolean rewarded) {
        f(rewarded);
    }

    public long getLastRewardViewed() {
        return A();
    }

    public void setLastRewardViewed(long lastRewardViewed) {
        d(lastRewardViewed);
    }

    public void setSoundNameResId(int soundNameResId) {
        b(soundNameResId);
    }

    public boolean isAvailable() {
        // Built-in sounds count as available without a file check, but a downloaded sound needs
        // its file. Example: downloaded true with the file deleted gives false.
        return isBuiltIn() || (isDownloaded() && localFileExists());
    }

    public File getLocalFile() {
        // Throws NullPointerException when localPath is unset; isAvailable never reaches this for
        // built-in sounds, whose paths are asset URIs rather than files.
        return new File(getLocalPath());
    }

    public boolean isRewardPending() {
        // Pending means rewarded with lastRewardViewed still 0; updateLastRewardViewed writes the
        // current time, which ends it.
        return z() && A() == 0;
    }

    private boolean localFileExists() {
        return getLocalFile().exists();
    }

    public static void markRewardViewed(String id) {
        // The Realm opened here is not closed in this method; it is handed to the success and
        // error callbacks of the async transaction.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(SoundsLoadCallback.of(id), SuccessCallback.of(realm), ErrorCallback.of(realm));
    }

    // Body of the async transaction started by markRewardViewed
    static void updateLastRewardViewed(String id, Realm realm) {
        // An unknown id is ignored and the transaction writes nothing.
        Sound sound = realm.where(Sound.class).equalTo(KEY_ID, id).findFirst();
        if (sound != null) {
            sound.setLastRewardViewed(System.currentTimeMillis());
        }
    }

    static void closeRealm(Realm realm) {
        realm.close();
    }

    /**
     * The error is discarded; only the Realm is closed.
     */
    static void closeRealmOnError(Realm realm, Throwable error) {
        realm.close();
    }

    /**
     * True if at least one rewarded sound has lastRewardViewed 0. A failing query returns false,
     * and the Realm is closed either way.
     */
    public static boolean hasUnviewedReward() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Matches the rewarded and lastRewardViewed fields by name; findFirst stops at the
            // first match, so one unviewed reward is enough.
            Sound sound = realm.where(Sound.class).equalTo("rewarded", true)
                    .equalTo(Sound.KEY_LAST_REWARD_VIEWED, 0).findFirst();
            return sound != null;
        } catch (Throwable ignore) {
            return false;
        } finally {
            realm.close();
        }
    }
    public long A() {
        return lastRewardViewed;
    }
    public int B() {
        return soundNameResId;
    }
    public void b(int soundNameResId) {
        this.soundNameResId = soundNameResId;
    }
    public void c(long serverId) {
        this.serverId = serverId;
    }
    /**
     * The d overloads set different fields: the long form sets lastRewardViewed, the boolean form
     * sets builtIn.
     */
    public void d(long lastRewardViewed) {
        this.lastRewardViewed = lastRewardViewed;
    }
    public void d(boolean builtIn) {
        this.builtIn = builtIn;
    }
    public void e(boolean downloaded) {
        this.downloaded = downloaded;
    }
    public void f(boolean rewarded) {
        this.rewarded = rewarded;
    }
    public void i(String id) {
        this.id = id;
    }
    public void j(String name) {
        this.name = name;
    }
    public void k(String localPath) {
        this.localPath = localPath;
    }
    public void l(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }
    public void m(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }
    public void n(String title) {
        this.title = title;
    }
    public void o(String remotePath) {
        this.remotePath = remotePath;
    }
    public String p() {
        return id;
    }
    public long q() {
        return serverId;
    }
    public boolean r() {
        return builtIn;
    }
    public String s() {
        return name;
    }
    public String t() {
        return localPath;
    }
    public String u() {
        return smallImageUrl;
    }
    public String v() {
        return largeImageUrl;
    }
    public String w() {
        return title;
    }
    public boolean x() {
        return downloaded;
    }
    public String y() {
        return remotePath;
    }
    public boolean z() {
        return rewarded;
    }
}
