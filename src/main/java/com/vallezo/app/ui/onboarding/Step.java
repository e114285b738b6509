/*
 * Nine onboarding steps in declared order; the entries collection is built once from values() and
 * every getEntries call returns the same one.
 */
package com.vallezo.app.ui.onboarding;

enum Step {
    INTRO, REVEAL, WAKE, SIGN_IN, ACTIVATE, ABOUT, BODY, DAY, PAIR;

    private static final O2.a_2 $ENTRIES = m2.a_2.q(values());

    public static O2.a_2 getEntries() {
        return $ENTRIES;
    }
}
