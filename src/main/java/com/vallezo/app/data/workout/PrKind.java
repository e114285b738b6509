/*
 * Three personal-record kinds, each with a display label; getEntries returns one object built once
 * from values().
 */
package com.vallezo.app.data.workout;

public enum PrKind {
    ONE_RM("1RM"),
    WEIGHT("Weight"),
    VOLUME("Volume");

    private final String label;

    PrKind(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    private static final kotlin.enums.EnumEntries<PrKind> $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<PrKind> getEntries() {
        return $ENTRIES;
    }
}
