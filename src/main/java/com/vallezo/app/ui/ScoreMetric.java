/*
 * Three score kinds.
 */
package com.vallezo.app.ui;

public enum ScoreMetric {
    SLEEP,
    RECOVERY,
    EFFORT;
}
