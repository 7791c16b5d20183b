/*
 * Creates one MailConfig when the class loads and hands that same instance to every caller.
 */
package com.brivirel.helpmorelib;

/**
 * The help library's settings. Nothing configures them, so the defaults apply.
 */
public final class HelpMore {
    private static final MailConfig CONFIG = new MailConfig();

    /**
     * @return the settings, never null
     */
    public static MailConfig getConfig() {
        return CONFIG;
    }
}
