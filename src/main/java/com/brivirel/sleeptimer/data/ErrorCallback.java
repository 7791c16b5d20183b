/*
 * Holds the realm passed to of() and, when a Realm async transaction reports an error, passes that
 * realm and the throwable to Sound.closeRealmOnError.
 */
package com.brivirel.sleeptimer.data;

import io.realm.Realm;

final class ErrorCallback implements Realm.Transaction.OnError {

    private final Realm realm;

    private ErrorCallback(Realm realm) {
        this.realm = realm;
    }

    public static Realm.Transaction.OnError of(Realm realm) {
        return new ErrorCallback(realm);
    }

    @Override
    public void onError(Throwable e) {
        Sound.closeRealmOnError(realm, e);
    }

}
