/*
 * Holds the playlist being edited as a detached in-memory object and mirrors each edit into the
 * Realm database. load picks that playlist on a background thread and hands it to listeners on the
 * UI thread. The edit methods change the in-memory copy first, queue the matching Realm write on
 * one shared single-thread executor, and notify listeners at once without waiting for the write.
 * Editing a playlist marked favorite first forks it into a new, unmarked playlist with fresh ids,
 * which leaves the saved favorite as it was. The last-used playlist id is kept in AppPreferences
 * so the next load returns to it.
 */
package com.brivirel.sleeptimer.manager;

import com.brivirel.sleeptimer.data.Playlist;
import com.brivirel.sleeptimer.data.Sound;
import com.brivirel.sleeptimer.data.SoundCatalog;
import com.brivirel.sleeptimer.data.TimerEntry;
import com.brivirel.sleeptimer.util.AppPreferences;
import com.brivirel.sleeptimer.util.RealmPreferences;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;
import io.realm.Realm;
import io.realm.RealmList;

public class SleepTimerController {
    private static final class InstanceHolder {
        private static final SleepTimerController instance = new SleepTimerController();
    }

    public interface Listener {
        void onTimerLoaded(Playlist timer);

        void onItemAdded(Playlist timer, long itemId);

        void onItemRemoved(Playlist timer, long itemId, int position);

        void onTimerStateChanged(Playlist timer);

        void onNoTimer();
    }

    public static SleepTimerController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * One thread runs every background read and write, so Realm changes happen in the order the
     * methods queued them; an entry added and then removed is written in that order.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Detached object, either copied out of Realm or never managed, so it can be read and changed
     * on the UI thread outside any transaction.
     */
    Playlist currentTimer;
    /**
     * Set by load and cleared only by release, so repeated load calls between the two are ignored.
     */
    private boolean loading;

    /**
     * Its token is handed to the background read in load, and release closes it.
     */
    private CancellationTokenSource loader;

    List<Listener> listeners = new LinkedList<>();

    private SleepTimerController() {
    }

    public Playlist getCurrentTimer() {
        return currentTimer;
    }

    public void load(){
        if(loading)
            return;

        loading = true;
        loader = new CancellationTokenSource();
        final CancellationToken token = loader.getToken();

        Task.call(() -> {
            Playlist timer;
            Realm realm = Realm.getDefaultInstance();

            try {
                // Tries the playlist remembered from the last session first, then the most recent
                // one, and only on an empty database creates the built-in defaults.
                timer = Playlist.findById(realm, AppPreferences.getInstance().getLastPlaylistId());

                if (timer == null){
                    timer = Playlist.findLatest(realm);
                }

                if(timer == null){
                    final List<Playlist> defaults = SoundCatalog.createDefaultPlaylists();
                    // The defaults are saved in one transaction; the first element of the
                    // unmanaged list becomes the current timer, so it needs no detaching.
                    realm.executeTransaction(realm1 -> realm1.copyToRealm(defaults));
                    timer = defaults.get(0);
                } else {
                    timer = realm.copyFromRealm(timer);//detach
                }

            } finally {
                realm.close();
            }

            return timer;

        }, executor, token).continueWith(task -> {
            // Runs on the UI thread; the shared PlaybackService is released before listeners see
            // the new timer.
            PlaybackService.getInstance().release();
            // A faulted or cancelled background task has no result, so the timer ends up null here
            // and listeners get onNoTimer.
            currentTimer = (Playlist) task.getResult();

            if(currentTimer != null){
                for (Listener listener : listeners) {
                    listener.onTimerLoaded(currentTimer);
                }
                AppPreferences.getInstance().setLastPlaylistId(currentTimer.getId());
            }else{
                for (Listener listener : listeners) {
                    listener.onNoTimer();
                }
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Saves the current id before clearing it so the next load reopens the same playlist; clearing
     * loading lets load run again.
     */
    public void release(){
        loader.close();
        loading = false;
        if(currentTimer != null){
            AppPreferences.getInstance().setLastPlaylistId(currentTimer.getId());
        }
        currentTimer = null;
    }

    public void saveCurrentTimerId(){
        if(currentTimer != null){
            AppPreferences.getInstance().setLastPlaylistId(currentTimer.getId());
        }
    }


    public void addListener(Listener l){
        listeners.add(l);
    }

    public void removeListener(Listener l){
        Iterator<Listener> it = listeners.iterator();

        while (it.hasNext()){
            if(it.next() == l){
                it.remove();
            }
        }
    }


    /**
     * The timer must be non-null, because its id is stored right away; listeners then get
     * onTimerLoaded just as after load.
     */
    public void setCurrentTimer(final Playlist timer){
        currentTimer = timer;
        AppPreferences.getInstance().setLastPlaylistId(currentTimer.getId());

        for (Listener listener : listeners) {
            listener.onTimerLoaded(currentTimer);
        }
    }

    /**
     * Changes the volume of the first in-memory entry with that id, then updates the stored entry
     * by id in the background; listeners are not told. Does nothing when there is no timer or it
     * has no entries.
     */
    public void setItemVolume(long itemId, int volume){
        if(currentTimer == null || currentTimer.getSounds() == null || currentTimer.getSounds().isEmpty())
            return;

        //update in memory copy
        for (TimerEntry key : currentTimer.getSounds()) {
            if(key.getId() == itemId){
                key.setVolume(volume);
                break;
            }
        }

        Task.call(() -> {
            Realm realm = Realm.getDefaultInstance();

            try {
                TimerEntry item = TimerEntry.findById(realm, itemId);

                realm.executeTransaction(realm1 -> item.setVolume(volume));

            } finally {
                realm.close();
            }

            return null;

        }, executor);
    }

    /**
     * Here active is the playlist's favorite flag, and switching it off also clears the name.
     * Listeners are notified at once, before the queued write has run.
     */
    public void setTimerActive(final boolean active){
        if(currentTimer == null || currentTimer.getSounds() == null || currentTimer.getSounds().isEmpty())
            return;

        //update in memory copy
        currentTimer.setFavorite(active);
        if(!active){
            currentTimer.setName(null);
        }

        // Only the id crosses to the background thread, where the stored playlist is looked up in
        // that thread's own Realm instance.
        final long playlistId = currentTimer.getId();

        Task.call(() -> {
            Realm realm = Realm.getDefaultInstance();

            try {
                final Playlist srcPlaylist = Playlist.findById(realm, playlistId);

                realm.executeTransaction(realm1 -> {
                    srcPlaylist.setFavorite(active);
                    if(!active){
                        srcPlaylist.setName(null);
                    }
                });

            } finally {
                realm.close();
            }

            return null;

        }, executor);

        for (Listener listener : listeners) {
            listener.onTimerStateChanged(currentTimer);
        }
    }

    public Playlist removeItem(final long itemId){
        if(currentTimer == null || currentTimer.getSounds() == null || currentTimer.getSounds().isEmpty())
            return null;

        // position counts the entries visited, so it ends as the zero-based index of the removed
        // entry; removing the third entry gives 2.
        int position = -1;

        Iterator<TimerEntry> entries = currentTimer.getSounds().iterator();
        while (entries.hasNext()) {
            position++;
            if(entries.next().getId() == itemId){
                entries.remove();
                break;
            }
        }

        boolean stateChanged = false;

        // A favorite is never edited in place: the edited timer, which already lacks the entry, is
        // forked into a new playlist and saved whole, while the stored favorite keeps the entry.
        if(currentTimer.isFavorite()){
            stateChanged = true;
            currentTimer = copyTimer(currentTimer);
        }

        if(stateChanged){
            // copy() gives the background write its own object instead of the one held in
            // currentTimer.
            final Playlist plToSave = currentTimer.copy();

            Task.call(() -> {
                Realm realm = Realm.getDefaultInstance();

                try {

                    realm.executeTransaction(realm1 -> {
                        final Playlist playlist = realm1.copyToRealm(
                                plToSave
                        );
                    });

                } finally {
                    realm.close();
                }

                return null;

            }, executor);

        }else{
            // Not a favorite, so only the matching entry is deleted from the stored playlist.
            final long playlistId = currentTimer.getId();

            Task.call(() -> {
                Realm realm = Realm.getDefaultInstance();

                try {
                    realm.executeTransaction(realm1 -> {
                        final Playlist src = Playlist.findById(realm, playlistId);

                        for (TimerEntry configuration : src.getSounds()) {
                            if(configuration.getId() == itemId){
                                configuration.deleteFromRealm();
                                break;
                            }
                        }
                    });
                } finally {
                    realm.close();
                }

                return null;

            }, executor);


        }

        // Each listener hears of the removal, and also of the state change when a fork happened;
        // the returned timer may be that new fork.
        for (Listener listener : listeners) {
            listener.onItemRemoved(currentTimer, itemId, position);
            if(stateChanged)
                listener.onTimerStateChanged(currentTimer);
        }

        return currentTimer;
    }

    /**
     * Returns null without any change when no timer is loaded, the timer already holds six
     * entries, or one of its entries plays a sound with the same id.
     */
    public TimerEntry addItem(Sound sound){
        if(currentTimer == null)
            return null;

        if(currentTimer.getSounds() != null){
            if(currentTimer.getSounds().size() == 6)
                return null;

            for (TimerEntry key : currentTimer.getSounds()) {
                if(key.getSound().getId().equals(sound.getId()))
                    return null;
            }
        }

        boolean stateChanged = false;

        if(currentTimer.isFavorite()){
            stateChanged = true;
            currentTimer = copyTimer(currentTimer);
        }

        if(currentTimer.getSounds() == null)
            currentTimer.setSounds(new RealmList<>());

        final TimerEntry entry = new TimerEntry();
        // Entry ids come from a counter in RealmPreferences, advanced here on the calling thread:
        // with a stored last id of 41 the entry gets 42, and 42 is saved.
        entry.setId(RealmPreferences.getInstance().getSoundConfigLastId() + 1);
        RealmPreferences.getInstance().setSoundConfigLastId(entry.getId());

        entry.setVolume(50);

        entry.setSound(new Sound(sound));

        currentTimer.getSounds().add(entry);

        // Same split as in removeItem: a forked timer is written whole as a new playlist;
        // otherwise a copy of the entry is stored and appended to the stored playlist's list.
        if(stateChanged){
            final Playlist plToSave = currentTimer.copy();

            Task.call(() -> {
                Realm realm = Realm.getDefaultInstance();

                try {
                    realm.executeTransaction(realm1 -> {
                        final Playlist playlist = realm1.copyToRealm(plToSave);
                    });
                } finally {
                    realm.close();
                }

                return null;

            }, executor);

        }else{
            final long playlistId = currentTimer.getId();
            final TimerEntry configuration = entry.copy();

            Task.call(() -> {
                Realm realm = Realm.getDefaultInstance();

                try {
                    realm.executeTransaction(realm1 -> {
                        final Playlist src = Playlist.findById(realm, playlistId);
                        src.getSounds().add(realm1.copyToRealm(configuration));
                    });
                } finally {
                    realm.close();
                }

                return null;

            }, executor);

        }

        for (Listener listener : listeners) {
            listener.onItemAdded(currentTimer, entry.getId());
            if(stateChanged)
                listener.onTimerStateChanged(currentTimer);
        }

        // The returned entry is the same object now held inside currentTimer.
        return entry;
    }

    /**
     * Does nothing when no timer is loaded. For the current timer's id it clears the favorite flag
     * and name in memory and in storage and notifies listeners; any other id has its stored
     * playlist deleted together with its entries, with no notification.
     */
    public void stopTimer(final long id){

        if(currentTimer != null){
            if(currentTimer.getId() == id) {
                currentTimer.setFavorite(false);
                currentTimer.setName(null);
            }

            boolean change = currentTimer.getId() == id;

            Task.call(() -> {
                Realm realm = Realm.getDefaultInstance();

                try {
                    Playlist playlist = Playlist.findById(realm, id);

                    if (playlist != null) {

                        if(change){

                            realm.executeTransaction(realm1 -> {
                                playlist.setFavorite(false);
                                playlist.setName(null);
                            });

                        }else{

                            realm.executeTransaction(realm1 -> {
                                if (playlist.getSounds() != null) {
                                    playlist.getSounds().deleteAllFromRealm();
                                }

                                playlist.deleteFromRealm();
                            });
                        }
                    }
                } finally {
                    realm.close();
                }

                return null;

            }, executor);

            if(change){
                for (Listener listener : listeners) {
                    listener.onTimerStateChanged(currentTimer);
                }
            }

        }

    }

    /**
     * Needs a loaded timer to do anything, but then renames the stored playlist with that id
     * whether or not it is the current one; only the current one is also renamed in memory, and no
     * listener is called.
     */
    public void renameTimer(final long id, final String name){

        if(currentTimer != null) {

            if(currentTimer.getId() == id){
                currentTimer.setName(name);
            }

            Task.call(() -> {
                Realm realm = Realm.getDefaultInstance();

                try {
                    final Playlist playlist = Playlist.findById(realm, id);

                    if(playlist != null){

                        realm.executeTransaction(realm1 -> playlist.setName(name));
                    }

                } finally {
                    realm.close();
                }

                return null;

            }, executor);

        }

    }

    /**
     * Builds an unmarked, unnamed clone with a new playlist id from the RealmPreferences counter
     * and renumbers its entries after the last entry id: a last entry id of 10 and three entries
     * give 11, 12 and 13, and 13 is saved.
     */
    private Playlist copyTimer(Playlist timer){
        Playlist copy = timer.copy();
        copy.setFavorite(false);
        copy.setId(RealmPreferences.getInstance().getPlaylistLastId() + 1);
        copy.setName(null);
        RealmPreferences.getInstance().setPlaylistLastId(copy.getId());

        if(copy.getSounds() != null && !copy.getSounds().isEmpty()) {
            long lastConfigId = RealmPreferences.getInstance().getSoundConfigLastId();

            for (TimerEntry configuration : copy.getSounds()) {
                lastConfigId++;
                configuration.setId(lastConfigId);
            }

            RealmPreferences.getInstance().setSoundConfigLastId(lastConfigId);
        }

        return copy;
    }

}
