/*
 * Three score kinds; getEntries returns one object built once from values().
 */
package com.vallezo.app.ui;

public enum ScoreMetric {
    SLEEP,
    RECOVERY,
    EFFORT;

    private static final kotlin.enums.EnumEntries<ScoreMetric> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<ScoreMetric> getEntries() {
        return $ENTRIES;
    }
}
