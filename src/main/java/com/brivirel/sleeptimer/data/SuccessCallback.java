/*
 * Holds the realm passed to of() and, when a Realm async transaction succeeds, hands that realm to
 * Sound.closeRealm.
 */
package com.brivirel.sleeptimer.data;

import io.realm.Realm;

final class SuccessCallback implements Realm.Transaction.OnSuccess {

    private final Realm realm;

    private SuccessCallback(Realm realm) {
        this.realm = realm;
    }

    public static Realm.Transaction.OnSuccess of(Realm realm) {
        return new SuccessCallback(realm);
    }

    @Override
    public void onSuccess() {
        Sound.closeRealm(realm);
    }

}
