/*
 * Three personal-record kinds, each with a display label.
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
}
