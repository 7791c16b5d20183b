/*
 * Stores the fields of a server response as strings in a private preferences file named "sv" plus
 * a given name, and reads them back by key. getInstance caches one instance and replaces it
 * whenever a different name is requested, so switching between names creates a new object each
 * time.
 */
package com.brivirel.am3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.am3.core.Am3Sdk;

import java.util.Iterator;

import org.json.JSONObject;

public class ServerPrefs {

    private static ServerPrefs instance;

    public static ServerPrefs getInstance(String prefsName) {
        if (instance == null || !instance.name.equals(prefsName)) {
            instance = new ServerPrefs(prefsName);
        }
        return instance;
    }

    private String name;
    private String prefsName;
    private SharedPreferences prefs;

    private ServerPrefs(String name) {
        this.name = name;
        prefsName = "sv" + this.name;
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = Am3Sdk.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void save(JSONObject response) {
        SharedPreferences.Editor editor = null;
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value, including numbers and nested objects, into its string
            // form.
            String value = response.optString(key);
            // The editor is created only when a first key exists, so an empty response writes
            // nothing.
            if (editor == null) {
                editor = getPrefs().edit();
            }
            editor.putString(key, value);
        }
        if (editor != null) {
            editor.apply();
        }
    }

    public String getString(String referrerKey) {
        // Returns null for a key that was never saved.
        return getPrefs().getString(referrerKey, null);
    }

}
