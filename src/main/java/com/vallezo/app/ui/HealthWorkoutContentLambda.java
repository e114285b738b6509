/*
 * Holds the arguments for one of two composable calls. At invoke time it takes a composer and a
 * change flag and forwards them with the captured fields. Each constructor fixes kind and so
 * decides how the shared Object slots are read. The three Object fields carry strings for kind 0,
 * but a style, a click action and content for kind 1.
 */
package com.vallezo.app.ui;

import com.vallezo.app.ui.workout.WorkoutUiKt;

public final class HealthWorkoutContentLambda implements U2.e_2 {
    public final int kind;
    public final Object first;
    public final Z.q_2 settings;
    public final long seed;
    public final int width;
    public final Object second;
    public final Object third;
    public final int height;
    /**
     * For kind 0, first, second and third must be Strings, since invoke casts them back for
     * labeledValue.
     */
    public HealthWorkoutContentLambda(String first, String second, String third, long seed, Z.q_2 settings, int width, int height) { this.kind = 0; this.first = first; this.second = second; this.third = third; this.seed = seed; this.settings = settings; this.width = width; this.height = height; }
    public HealthWorkoutContentLambda(Z.q_2 icon, long seed, s.h0_2 style, U2.a_2 onClick, U2.f_2 content, int width, int height) { this.kind = 1; this.settings = icon; this.seed = seed; this.first = style; this.second = onClick; this.third = content; this.width = width; this.height = height; }
    @Override
    public Object invoke(Object composer, Object changed) {
        // changed must be an Integer; it is unboxed and passed on together with width and height
        // unchanged.
        switch (kind) {
            case 0: return HealthScreensKt.labeledValue((String) first, (String) second, (String) third, seed, settings, width, height, (N.n_2) composer, ((Integer) changed).intValue());
            // The argument order differs from labeledValue: settings comes before seed here.
            default: return WorkoutUiKt.callChipButton(settings, seed, (s.h0_2) first, (U2.a_2) second, (U2.f_2) third, width, height, (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
}
