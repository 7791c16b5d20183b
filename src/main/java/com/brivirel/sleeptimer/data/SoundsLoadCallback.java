/*
 * A Realm transaction that keeps the key passed to of() and, when Realm runs it, calls
 * Sound.updateLastRewardViewed with that key and the transaction's realm.
 */
package com.brivirel.sleeptimer.data;

import io.realm.Realm;

final class SoundsLoadCallback implements Realm.Transaction {

    private final String key;

    private SoundsLoadCallback(String key) {
        this.key = key;
    }

    public static Realm.Transaction of(String key) {
        return new SoundsLoadCallback(key);
    }

    @Override
    public void execute(Realm realm) {
        Sound.updateLastRewardViewed(key, realm);
    }
}
