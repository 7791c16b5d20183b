/*
 * Swaps fragments into the container or containerOver view and commits at once, optionally pushing
 * a back-stack entry named after the fragment's simple class name. The pop helpers pop only when
 * the back stack has an entry.
 */
package com.brivirel.sleeptimer.util;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class FragmentUtils {

    /**
     * Without a back-stack entry, the Back key will not return to the replaced fragment.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        addFragment(fragmentManager, fragment, false);
    }

    @SuppressLint("CommitTransaction")
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack) {
        // Despite the name, the transaction replaces whatever fragment is in the container.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        replaceFragment(transaction, fragment, addToBackStack);
    }

    public static void replaceFragment(FragmentTransaction transaction, Fragment fragment, boolean addToBackStack) {
        transaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commit schedules the transaction asynchronously and throws if called after the activity
        // has saved its state.
        transaction.commit();
    }

    public static void replaceOverlay(FragmentTransaction transaction, Fragment fragment, boolean addToBackStack){
        // Same as replaceFragment, but targets the overlay container.
        transaction.replace(R.id.containerOver, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commit();
    }

    public static void popBackStack(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        popBackStack(fragmentManager);
    }

    public static void popBackStack(FragmentManager fragmentManager) {
        // Does nothing when the back stack is empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }
}
