/*
 * Lets a help screen be asked for its page from one of three sources; StreamReader.load calls
 * loadWebForLocale on the main thread.
 */
package com.brivirel.helpmorelib.utils;

/**
 * Where the help page comes from: the web cache, the web page for a language, or the page bundled
 * for a language.
 */
public interface HelpLoader {

    void loadCache();

    void loadWebForLocale(String locale);

    void loadFromResources(String locale);
}
