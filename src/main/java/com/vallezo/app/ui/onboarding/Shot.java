/*
 * Three shot values.
 */
package com.vallezo.app.ui.onboarding;

public enum Shot {
    INTRO,
    REVEAL,
    IDLE;
}
