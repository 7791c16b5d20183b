/*
 * A settings object with getters only, so every value keeps its field default.
 */
package com.brivirel.helpmorelib;

import android.graphics.Color;

import com.brivirel.helpmorelib.utils.JsBridge;

/**
 * The help page's settings: the mail a "mailto:" link prepares, the page's web address (none:
 * only the bundled page is shown), where the bundled pages are and the page background.
 */
public class MailConfig {
    /**
     * The email subject, email text, bridge and help URL stay null, so callers must handle null
     * for each of them.
     */
    private String emailSubject;
    private String emailText;
    private JsBridge jsBridge;
    /**
     * The defaults give a white background and look for the bundled pages in the "help" assets
     * folder.
     */
    private int backgroundColor = Color.WHITE;
    private String helpUrl;
    private String assetsFolder = "help";

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getEmailText() {
        return emailText;
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getAssetsFolder() {
        return assetsFolder;
    }
}
