/*
 * Defers one of three render calls that each need five captured values plus arg1. Each constructor
 * fixes its own variant and fills first, second, unit, arg and content with different types.
 * Invoke casts them back by variant after casting its first argument to N.n_2 and unboxing the
 * second to int.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.WorkoutStore;
import com.vallezo.app.ui.onboarding.OnboardingKt;
import com.vallezo.app.ui.workout.WorkoutHomeScreenKt;

import java.util.List;

public final class OnboardingContentLambda implements U2.e_2 {
    public final int variant;
    public final Object first;
    public final Object second;

    /**
     * Variant 1: unit and arg hold U2.c_2 values, and aboutStepScope reads them interleaved with
     * the strings in the order first, unit, second, arg.
     */
    public OnboardingContentLambda(String first, U2.c_2 unit, String second, U2.c_2 arg, U2.a_2 content, int arg1) {
        this.variant = 1;
        this.first = first;
        this.unit = unit;
        this.second = second;
        this.arg = arg;
        this.content = content;
        this.arg1 = arg1;
    }

    public final Object arg;
    public final int arg1;
    public final U2.a_2 content;
    public final Object unit;

    /**
     * Variant 2 reaches the default branch; unlike the other two branches, it passes content
     * before arg.
     */
    public OnboardingContentLambda(WorkoutStore first, Template second, Z.q_2 unit, U2.a_2 content, List arg, int arg1) {
        this.variant = 2;
        this.first = first;
        this.second = second;
        this.unit = unit;
        this.content = content;
        this.arg = arg;
        this.arg1 = arg1;
    }

    /**
     * Variant 0: first, second and unit all hold strings, and arg holds the list passed to
     * restartDetailCard.
     */
    public OnboardingContentLambda(String first, String second, String unit, List arg, U2.a_2 content, int arg1) {
        this.variant = 0;
        this.first = first;
        this.second = second;
        this.unit = unit;
        this.arg = arg;
        this.content = content;
        this.arg1 = arg1;
    }

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        switch (this.variant) {
            case 0:
                return HealthScreensKt.restartDetailCard((String) this.first, (String) this.second, (String) this.unit, (List) this.arg, this.content, this.arg1, composer, intValue);
            case 1:
                return OnboardingKt.aboutStepScope((String) this.first, (U2.c_2) this.unit, (String) this.second, (U2.c_2) this.arg, this.content, this.arg1, composer, intValue);
            default:
                return WorkoutHomeScreenKt.recomposeTemplateCard((WorkoutStore) this.first, (Template) this.second, (Z.q_2) this.unit, this.content, (List) this.arg, this.arg1, composer, intValue);
        }
    }
}
