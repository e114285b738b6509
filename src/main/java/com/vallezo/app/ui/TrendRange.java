/*
 * Time windows for trend views, each pairing a display label with a day count, so WEEK.getDays()
 * returns 7 and MONTH.getDays() returns 30.
 */
package com.vallezo.app.ui;

public enum TrendRange {
    TODAY("Day", 1L),
    WEEK("Week", 7L),
    MONTH("Month", 30L);

    private final String label;
    private final long days;

    TrendRange(String label, long days) {
        this.label = label;
        this.days = days;
    }

    public final long getDays() {
        return this.days;
    }

    public final String getLabel() {
        return this.label;
    }
}
