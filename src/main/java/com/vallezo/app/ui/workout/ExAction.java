/*
 * Per-exercise menu actions, each carrying the display text that getLabel returns. Entries keep
 * declaration order, NOTE first and REMOVE last.
 */
package com.vallezo.app.ui.workout;


public enum ExAction {
    NOTE("Add / edit note"),
    REPLACE("Replace exercise"),
    UP("Move up"),
    DOWN("Move down"),
    REMOVE("Remove exercise");

    private final String label;

    ExAction(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
