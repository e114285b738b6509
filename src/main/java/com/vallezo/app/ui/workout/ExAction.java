/*
 * Per-exercise menu actions, each carrying the display text that getLabel returns. Entries are
 * built once from values(), so they keep declaration order, NOTE first and REMOVE last.
 */
package com.vallezo.app.ui.workout;


public enum ExAction {
    NOTE("Add / edit note"),
    REPLACE("Replace exercise"),
    UP("Move up"),
    DOWN("Move down"),
    REMOVE("Remove exercise");

    private static final kotlin.enums.EnumEntries<ExAction> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String label;

    ExAction(String str) {
        this.label = str;
    }

    public static kotlin.enums.EnumEntries<ExAction> getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
