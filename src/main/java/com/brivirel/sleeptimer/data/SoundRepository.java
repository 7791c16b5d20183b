/*
 * Keeps a static in-memory list of all Sound rows and refills it whenever an async query on the
 * default Realm delivers or changes. reload clears the list, closes the realm kept from the
 * previous call, opens a new one and attaches a change listener to the findAllAsync results. On
 * each change the listener copies every result into loadedSounds, posts SoundsReloadedEvent, sets
 * the preloaded preference to false and calls ImagePreloader.preloadIfNeeded.
 */
package com.brivirel.sleeptimer.data;

import com.brivirel.sleeptimer.holders.SoundsReloadedEvent;
import com.brivirel.sleeptimer.util.AppPreferences;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;

public class SoundRepository {
    public static LinkedList<Sound> loadedSounds = new LinkedList<>();
    // The realm and results that the listener reads stay open until the next reload.
    private static Realm openRealm;
    private static RealmResults<Sound> openResults;

    public static void reload() {
        loadedSounds.clear();

        // The null check covers the first call, when no realm has been kept yet.
        if (openRealm != null) {
            openRealm.close();
        }
        Realm realm = Realm.getDefaultInstance();
        openRealm = realm;

        OrderedRealmCollectionChangeListener listener = new OrderedRealmCollectionChangeListener() {
            @Override
            public void onChange(Object o, OrderedCollectionChangeSet changeSet) {
                RealmResults<Sound> sounds = (RealmResults<Sound>) o;
                loadedSounds.clear();
                for (int i = 0; i < sounds.size(); i++) {
                    // copyFromRealm makes unmanaged copies, so the list entries stay readable
                    // after a later reload closes this realm.
                    loadedSounds.add(realm.copyFromRealm(sounds.get(i)));
                }
                EventBus.getDefault().post(new SoundsReloadedEvent());
                AppPreferences.getInstance().setPreloaded(false);
                ImagePreloader.preloadIfNeeded();
            }
        };

        // The results are kept in a static field because Realm holds change listeners only while
        // their results stay referenced. Without it, the async delivery could be lost to garbage
        // collection.
        openResults = realm.where(Sound.class).findAllAsync();
        openResults.addChangeListener(listener);
    }

}
