/*
 * Singleton created on the first getInstance call through a holder class; isAdFree returns false
 * for every context.
 */
package com.brivirel.sleeptimer.util;

import android.app.Application;
import android.content.Context;

public class Initializer {

    private Initializer() {

    }

    public static Initializer getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        public static final Initializer instance = new Initializer();
    }

    public void init(Application application){
    	
    }
    
    public static boolean isAdFree(Context context) {
        return false;
    }
}
