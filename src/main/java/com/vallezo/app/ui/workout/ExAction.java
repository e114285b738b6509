/*
 * Per-exercise menu actions, each carrying the display text that getLabel returns. Entries are
 * built once from values(), so they keep declaration order, NOTE first and REMOVE last.
 */
package com.vallezo.app.ui.workout;

import m2.a_2;

enum ExAction {
    NOTE("Add / edit note"),
    REPLACE("Replace exercise"),
    UP("Move up"),
    DOWN("Move down"),
    REMOVE("Remove exercise");

    private static final O2.a_2 $ENTRIES = a_2.q(values());
    private final String label;

    ExAction(String str) {
        this.label = str;
    }

    public static O2.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
