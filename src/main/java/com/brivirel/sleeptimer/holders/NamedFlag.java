/*
 * Holds a label with a checked flag, both final and set only in the constructor.
 */
package com.brivirel.sleeptimer.holders;

public class NamedFlag {
    public final String label;
    public final boolean checked;

    public NamedFlag(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }
}
