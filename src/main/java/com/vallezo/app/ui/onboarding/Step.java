/*
 * Nine onboarding steps in declared order.
 */
package com.vallezo.app.ui.onboarding;

enum Step {
    INTRO, REVEAL, WAKE, SIGN_IN, ACTIVATE, ABOUT, BODY, DAY, PAIR;
}
