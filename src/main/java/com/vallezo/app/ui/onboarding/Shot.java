/*
 * Three shot values, with an entries collection built once from values() and cached for
 * getEntries.
 */
package com.vallezo.app.ui.onboarding;

public enum Shot {
    INTRO,
    REVEAL,
    IDLE;

    private static final kotlin.enums.EnumEntries<Shot> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<Shot> getEntries() {
        return $ENTRIES;
    }
}
