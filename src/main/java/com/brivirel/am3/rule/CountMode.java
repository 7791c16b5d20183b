/*
 * Names the two counting modes, "absolute" and "version". parse matches the name exactly and
 * returns null for a null or unknown name, so callers must handle null.
 */
package com.brivirel.am3.rule;

/**
 * Whether a counter is taken over all app versions or only the current one.
 */
public enum CountMode {
    Absolute("absolute"),
    Version("version");

    private final String name;

    CountMode(String name) {
        this.name = name;
    }

    /**
     * @return the mode with this name, or null if unknown
     */
    public static CountMode parse(String name) {
        for (CountMode mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return null;
    }
}
