/*
 * Stores the arguments for four row or stat renderers: the community stat tile, cardio stat,
 * workout detail stat and exercise header. On invoke it passes them on with p1 cast to N.n_2 and
 * p2 to Integer. The shared detail field holds a String for the first three and an H0.K_2 style
 * for the header.
 */
package com.vallezo.app.ui;

import com.vallezo.app.ui.workout.CardioScreensKt;
import com.vallezo.app.ui.workout.WorkoutDetailKt;
import com.vallezo.app.ui.workout.WorkoutEditorKt;

// One class for several lambdas; kind picks which body runs.
public final class WorkoutRowLambda implements U2.e_2 {
    public final int kind;
    public final long value;
    public final String title;
    public final Object detail;
    public final Z.q_2 modifier;
    public final int changed;
    public final int defaults;
    /**
     * Only this overload puts an H0.K_2 in detail, and it fixes kind 3, which is the default case,
     * where detail is cast back to H0.K_2.
     */
    public WorkoutRowLambda(long value, String title, H0.K_2 style, Z.q_2 modifier, int changed, int defaults) { this.kind = 3; this.value = value; this.title = title; this.detail = style; this.modifier = modifier; this.changed = changed; this.defaults = defaults; }
    /**
     * Kind is passed in explicitly here: 0 to 2 fit a String detail, but 3 or any other value
     * reaches the default case and throws ClassCastException on the H0.K_2 cast, unless detail is
     * null.
     */
    public WorkoutRowLambda(String title, String detail, long value, Z.q_2 modifier, int changed, int defaults, int kind) { this.kind = kind; this.title = title; this.detail = detail; this.value = value; this.modifier = modifier; this.changed = changed; this.defaults = defaults; }
    /**
     * Differs from the overload above only in putting modifier before value, so the parameter
     * types alone select kind 2.
     */
    public WorkoutRowLambda(String title, String detail, Z.q_2 modifier, long value, int changed, int defaults) { this.kind = 2; this.title = title; this.detail = detail; this.modifier = modifier; this.value = value; this.changed = changed; this.defaults = defaults; }
    @Override
    public final Object invoke(final Object p1, final Object p2) {
        // Kinds 0 to 2 pass title, detail, then value, while the header renderer takes value
        // first.
        switch (this.kind) {
            case 0:
                Object statTile;
                statTile = CommunityScreensKt.renderStatTile(this.title, (String)this.detail, this.value, this.modifier, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return statTile;
            case 1:
                Object cardioStat;
                cardioStat = CardioScreensKt.renderCardioStat(this.title, (String)this.detail, this.value, this.modifier, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return cardioStat;
            case 2:
                Object detailStat;
                detailStat = WorkoutDetailKt.renderDetailStat(this.title, (String)this.detail, this.value, this.modifier, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return detailStat;
            default:
                Object exerciseHeader;
                exerciseHeader = WorkoutEditorKt.renderExerciseHeader(this.value, this.title, (H0.K_2) this.detail, this.modifier, this.changed, this.defaults, (N.n_2)p1, (Integer)p2);
                return exerciseHeader;
        }
    }
}
