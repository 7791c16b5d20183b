/*
 * Base fragment that logs each lifecycle callback through Timber, tagged with the concrete
 * subclass's simple name. It also lends subclasses one lazily opened default Realm and closes it
 * in onDestroy.
 */
package com.brivirel.sleeptimer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import io.realm.Realm;
import timber.log.Timber;

public abstract class LifecycleLogFragment extends Fragment {

    /**
     * Stays null until getRealm is first called while attached.
     */
    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("%s: onCreate", this.getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("%s: onViewCreated", this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Timber.d("%s: onDestroyView", this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("%s: onDestroy", this.getClass().getSimpleName());

        // Skips closing when getRealm was never called, so fragments that never use Realm open no
        // instance.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("%s: onResume", this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("%s: onPause", this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("%s: onStart", this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("%s: onStop", this.getClass().getSimpleName());
    }

    /**
     * Returns null while the fragment is not attached. Otherwise it opens the default Realm on the
     * first call and returns that same instance afterwards. The fragment owns it and closes it in
     * onDestroy, so callers should not close it.
     */
    public Realm getRealm() {
        if (!isAdded()) {
            return null;
        }

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        return realm;
    }
}
