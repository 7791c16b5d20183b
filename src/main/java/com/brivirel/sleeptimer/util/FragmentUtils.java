package com.brivirel.sleeptimer.util;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.s;
import android.support.v4.app.w;

import com.brivirel.relaxing.sounds.sleep.timer.R;

public class FragmentUtils {

    public static void addFragment(s fragmentManager, Fragment fragment) {
        // Despite the name, this replaces whatever is in R.id.container and adds no back-stack
        // entry.
        addFragment(fragmentManager, fragment, false);
    }

    @SuppressLint("CommitTransaction")
    public static void addFragment(s fragmentManager, Fragment fragment, boolean addToBackStack) {
        w transaction = fragmentManager.a();
        replaceFragment(transaction, fragment, addToBackStack);
    }

    /**
     * The back-stack name is the fragment's simple class name, so fragments of one class share the
     * same name.
     */
    public static void replaceFragment(w transaction, Fragment fragment, boolean addToBackStack) {
        transaction.a(R.id.container, fragment);
        if (addToBackStack) {
            transaction.a(fragment.getClass().getSimpleName());
        }
        transaction.b();
    }

    public static void replaceOverlay(w transaction, Fragment fragment, boolean addToBackStack){
        // Same as replaceFragment but targets R.id.containerOver.
        transaction.a(R.id.containerOver, fragment);
        if (addToBackStack) {
            transaction.a(fragment.getClass().getSimpleName());
        }
        transaction.b();
    }

    public static void popBackStack(o activity) {
        s fragmentManager = activity.e();
        popBackStack(fragmentManager);
    }

    public static void popBackStack(s fragmentManager) {
        // Does nothing when fragmentManager.d() is zero.
        if (fragmentManager.d() > 0) {
            fragmentManager.b();
        }
    }
}
