/*
 * Two-argument renderer capturing one action and an index. Kind 0 renders the onboarding wake step
 * and any other kind renders the workout sticker pill, each with the composer and unboxed Integer.
 */
package com.vallezo.app.ui.onboarding;

import N.n_2;

import com.vallezo.app.ui.workout.ExerciseStickerKt;

import U2.a_2;
import U2.e_2;

public final class ExerciseStickerRenderer implements e_2 {
    public final int index;
    public final int kind;
    public final a_2 first;

    public ExerciseStickerRenderer(a_2 first, int index, int kind) {
        this.kind = kind;
        this.first = first;
        this.index = index;
    }

    @Override // U2.e_2
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        n_2 composer = (n_2) obj;
        // Unboxed before the switch, so a null obj2 throws for either kind.
        int intValue = ((Integer) obj2).intValue();
        switch (kind) {
            case 0:
                return OnboardingKt.wakeStepScope(first, index, composer, intValue);
            default:
                return ExerciseStickerKt.stickerPillContent(first, index, composer, intValue);
        }
    }
}
