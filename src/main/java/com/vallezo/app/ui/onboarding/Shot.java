/*
 * Three shot values, with an entries collection built once from values() and cached for
 * getEntries.
 */
package com.vallezo.app.ui.onboarding;

public enum Shot {
    INTRO,
    REVEAL,
    IDLE;

    private static final O2.a_2 $ENTRIES = m2.a_2.q(values());

    public static O2.a_2 getEntries() {
        return $ENTRIES;
    }
}
