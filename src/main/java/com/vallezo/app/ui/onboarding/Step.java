/*
 * Nine onboarding steps in declared order; the entries collection is built once from values() and
 * every getEntries call returns the same one.
 */
package com.vallezo.app.ui.onboarding;

enum Step {
    INTRO, REVEAL, WAKE, SIGN_IN, ACTIVATE, ABOUT, BODY, DAY, PAIR;

    private static final kotlin.enums.EnumEntries<Step> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<Step> getEntries() {
        return $ENTRIES;
    }
}
