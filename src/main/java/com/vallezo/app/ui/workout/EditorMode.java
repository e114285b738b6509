/*
 * The two modes the editor runs in. The entries list is built once from values() when the class
 * loads.
 */
package com.vallezo.app.ui.workout;


public enum EditorMode {
    LIVE,
    TEMPLATE;

    private static final kotlin.enums.EnumEntries<EditorMode> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<EditorMode> getEntries() {
        return $ENTRIES;
    }
}
