/*
 * Three score kinds; getEntries returns one object built once from values().
 */
package com.vallezo.app.ui;

public enum ScoreMetric {
    SLEEP,
    RECOVERY,
    EFFORT;

    private static final O2.a_2 $ENTRIES = m2.a_2.q(values());

    public static O2.a_2 getEntries() {
        return $ENTRIES;
    }
}
