/*
 * Holds one field's text, an a_2 callback, a U2.c_2 callback and a flags int. When invoked with
 * two arguments, it passes all of them to one of two static field routines. The variant field
 * picks which routine runs.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.a_2;
import U2.e_2;

public final class CardioScreenLambda2 implements e_2 {
    public final int variant;
    public final String text;
    public final a_2 onAction;
    public final U2.c_2 onValueChange;
    public final int flags;

    public CardioScreenLambda2(String text, a_2 onAction, U2.c_2 onValueChange, int flags, int variant) {
        this.variant = variant;
        this.text = text;
        this.onAction = onAction;
        this.onValueChange = onValueChange;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Variant 0 selects the cardio routine, and every other value, not just 1, selects the
        // editor routine. obj must be an n_2 and obj2 an Integer; a null obj2 throws
        // NullPointerException on unboxing.
        switch (this.variant) {
            case 0:
                return CardioScreensKt.recomposeCardioField(this.text, this.onAction, this.onValueChange, this.flags, (n_2) obj, ((Integer) obj2).intValue());
            default:
                return WorkoutEditorKt.recomposeEditorField(this.text, this.onAction, this.onValueChange, this.flags, (n_2) obj, ((Integer) obj2).intValue());
        }
    }
}
